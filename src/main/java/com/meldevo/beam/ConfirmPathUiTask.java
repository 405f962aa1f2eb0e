/*
 * The UI-thread half of ConfirmPathResolveThread, which loads the resolved path into the
 * confirmation activity's file info.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ConfirmPathUiTask extends SafeRunnable {
	final ConfirmPathResolveThread parent;
	final String resovedPath;

	ConfirmPathUiTask(ConfirmPathResolveThread fileConfirmResolveThread, String item) {
		parent = fileConfirmResolveThread;
		resovedPath = item;
	}

	@Override
	public void doRun() {
		parent.activity.loadFileInfo(resovedPath);
	}
}
