/*
 * Runnable posted by FileTransferController onto its handler; it calls refreshState for the
 * transfer id captured when the event arrived.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.SafeRunnable;

class FileTransferController$RefreshStateTask extends SafeRunnable {

	final FileTransferController controller;
	private final String ftId;

	FileTransferController$RefreshStateTask(FileTransferController controller, String ftId) {
		this.controller = controller;
		this.ftId = ftId;
	}
	
	@Override
	public void doRun() {
		controller.refreshState(ftId);
	}

}
