/*
 * Runnable posted by FileTransferController onto its handler; it calls refreshProgress for the
 * transfer id captured when the event arrived.
 */
package com.meldevo.beam.views;

import com.meldevo.utils.SafeRunnable;

class FileTransferController$RefreshProgressTask extends SafeRunnable {
	
	final FileTransferController controller;
	private final String ftId;
	
	FileTransferController$RefreshProgressTask(FileTransferController controller, String ftId) {
		this.controller = controller;
		this.ftId = ftId;
	}
	
	@Override
	public void doRun() {
		controller.refreshProgress(ftId);
	}

}
