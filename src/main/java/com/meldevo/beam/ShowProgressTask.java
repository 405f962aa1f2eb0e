package com.meldevo.beam;

import android.app.ProgressDialog;
import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ShowProgressTask extends SafeRunnable {
	final BlockedListActivity activity;
	ProfileActivity profileActivity;
	int messageRes;

	ShowProgressTask(BlockedListActivity activity) {
		this.activity = activity;
	}

	ShowProgressTask(ProfileActivity activity, int messageRes) {
		this.activity = null;
		this.profileActivity = activity;
		this.messageRes = messageRes;
	}

	@Override
	public void doRun() {
		// A set profileActivity means the second constructor was used, so activity is null there.
		if (profileActivity != null) {
			showProfileProgress();
			return;
		}
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	private void showProfileProgress() {
		// Created once and kept on the activity, so later runs only change its message.
		if (profileActivity.progressDialog == null) {
			profileActivity.progressDialog = new ProgressDialog(profileActivity);
			profileActivity.progressDialog.setIndeterminate(true);
			profileActivity.progressDialog.setCancelable(false);
		}

		profileActivity.progressDialog.setMessage(profileActivity.getString(messageRes));

		// Showing only when hidden lets a repeat run update the text of an open dialog.
		if (!profileActivity.progressDialog.isShowing())
			profileActivity.progressDialog.show();
	}
}
