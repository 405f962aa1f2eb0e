/*
 * Runs on the UI thread after a background resolve and hands the resolved file path to the
 * confirmation activity for loading.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ConfirmPathPostRunnable extends SafeRunnable {
	final ConfirmPathResolveRunnable parent;
	final String resovedPath;

	ConfirmPathPostRunnable(ConfirmPathResolveRunnable fileConfirmResolveThread, String item) {
		parent = fileConfirmResolveThread;
		resovedPath = item;
	}

	@Override
	public void doRun() {
		parent.activity.loadFileInfo(resovedPath);
	}
}
