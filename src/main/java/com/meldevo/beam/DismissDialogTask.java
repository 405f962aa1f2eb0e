package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DismissDialogTask extends SafeRunnable {
	final BeamDialogActivity activity;
	final ContactGroupCardActivity cardActivity;

	DismissDialogTask(BeamDialogActivity activity) {
		this.activity = activity;
		this.cardActivity = null;
	}

	DismissDialogTask(ContactGroupCardActivity activity) {
		this.activity = null;
		this.cardActivity = activity;
	}

	@Override
	public void doRun() {
		// The card activity path only hides its progress dialog when it is showing and keeps the
		// activity open.
		if (cardActivity != null) {
			if (cardActivity.progressDialog.isShowing()) {
				cardActivity.progressDialog.dismiss();
			}
			return;
		}
		// The dialog activity is finished only when it holds a dialog.
		if (activity.dialog != null) {
			activity.dialog.dismiss();
			activity.finish();
		}
	}
}
