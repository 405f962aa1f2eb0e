package com.meldevo.beam;

import android.app.ProgressDialog;

import com.meldevo.utils.SafeRunnable;

class ProgressDialogTask extends SafeRunnable {

  final ProfileAvatarCaptureActivity activity;
  final int messageResId;

  ProgressDialogTask(ProfileAvatarCaptureActivity activity, int msgId) {
    this.activity = activity;
    this.messageResId = msgId;
  }

  @Override
  public void doRun() {
    // Create and cache a dialog if we don't have one already
    if (activity.progressDialog == null) {
      // Created once and then reused. It is not cancelable, so Back does not close it.
      activity.progressDialog = new ProgressDialog(activity);

      activity.progressDialog.setIndeterminate(true);
      activity.progressDialog.setCancelable(false);
    }

    // Update the progress message
    activity.progressDialog.setMessage(activity.getString(messageResId));

    // Display the progress dialog if it is not displayed
    if (!activity.progressDialog.isShowing()) {
      activity.progressDialog.show();
    }
  }
}
