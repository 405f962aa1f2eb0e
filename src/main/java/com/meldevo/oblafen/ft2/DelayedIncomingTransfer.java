/*
 * Defers handling of one incoming transfer: it holds the service and transfer info, and when run
 * it passes the info to handleOnIncomingFileTransfer.
 */
package com.meldevo.oblafen.ft2;

import com.meldevo.utils.SafeRunnable;

import oblafen.ft2.FileTransferInfo;

class DelayedIncomingTransfer extends SafeRunnable {
	final FileTransferSerializedServiceImpl service; 
	final FileTransferInfo ftInfo;

	DelayedIncomingTransfer(FileTransferSerializedServiceImpl service, FileTransferInfo ftInfo) {
		super();
		this.service = service;
		this.ftInfo = ftInfo;
	}

	@Override public void doRun() {
		service.handleOnIncomingFileTransfer(ftInfo);
	}
}
