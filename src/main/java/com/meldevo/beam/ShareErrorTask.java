/*
 * Finishes a presence-share operation in the VIP dialog. On failure it shows a non-cancelable
 * error alert. In both cases it closes the progress dialog and refreshes the fragment's listener.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.utils.SafeRunnable;

class ShareErrorTask extends SafeRunnable {
  
  final VipDialogFragment dialogFragment;
  final boolean success;
  final Activity activity;
  
  ShareErrorTask(VipDialogFragment dialogFragment, boolean success, Activity activity) {
    this.dialogFragment = dialogFragment;
    this.success = success;
    this.activity = activity;
  }

  @Override
  public void doRun() {
    if (!success) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(dialogFragment.getString(R.string.dialog_error));
      builder.setMessage(dialogFragment.getString(R.string.share_presence_popup_share_remove_error));
      builder.setCancelable(false);
      builder.setPositiveButton(dialogFragment.getString(R.string.dialog_ok),
        new DismissOnClickListener(this));
      builder.show();
    }
    // Runs whether or not the share succeeded, so the progress dialog always closes before the
    // listener refreshes.
    dialogFragment.progressDialog.dismiss();
    dialogFragment.progressDialog = null;
    dialogFragment.listener.refresh();
  }
}
