package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DismissDialogTask extends SafeRunnable {
	final BeamDialogActivity activity;

	DismissDialogTask(BeamDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		// The activity is finished only when a dialog exists; otherwise this does nothing.
		if (activity.dialog != null) {
			activity.dialog.dismiss();
			activity.finish();
		}
	}
}
