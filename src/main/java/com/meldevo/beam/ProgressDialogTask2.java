/*
 * Shows the screen's shared progress dialog with the given message. The dialog is created on first
 * use as indeterminate and non-cancelable, then reused afterwards.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;

import com.meldevo.utils.SafeRunnable;

class ProgressDialogTask2 extends SafeRunnable {
    final ProfileSocialFragment screen;
    final int messageId;

    ProgressDialogTask2(ProfileSocialFragment profileVcardSocialScreen, int messageId) {
        this.screen = profileVcardSocialScreen;
        this.messageId = messageId;
    }

    @Override
    public void doRun() {
        if (screen.progressDialog == null) {
            screen.progressDialog = new ProgressDialog(screen.activity);
            screen.progressDialog.setIndeterminate(true);
            screen.progressDialog.setCancelable(false);
        }
        screen.progressDialog.setMessage(screen.getString(this.messageId));
        // Calling show only when the dialog is hidden lets a second call simply swap the message
        // on the open dialog.
        if (!screen.progressDialog.isShowing()) {
            screen.progressDialog.show();
        }
    }
}
