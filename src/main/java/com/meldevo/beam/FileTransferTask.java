/*
 * Holds a file transfer service and its transfer info so that, when run, VideoShareActivity shows
 * its image share dialog for that transfer.
 */
package com.meldevo.beam;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;

import com.meldevo.utils.SafeRunnable;

class FileTransferTask extends SafeRunnable {

	final VideoShareActivity	activity;
	final FileTransferService	transfer;
	final FileTransferInfo		transferInfo;

	FileTransferTask(VideoShareActivity activity, FileTransferService transfer, FileTransferInfo transferInfo) {
		this.activity = activity;
		this.transfer = transfer;
		this.transferInfo = transferInfo;
	}

	@Override
	public void doRun() {
		activity.showImageShareDialog(this.transfer, this.transferInfo);

	}
}
