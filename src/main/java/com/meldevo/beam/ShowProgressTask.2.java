package com.meldevo.beam;

import android.app.ProgressDialog;

import com.meldevo.utils.SafeRunnable;

class ShowProgressTask extends SafeRunnable {
    
    ProfileActivity activity;
    int messageRes;
    
    ShowProgressTask(ProfileActivity activity, int messageRes) {
        this.activity = activity;
        this.messageRes = messageRes;
    }
    
    public void doRun() {
        // One dialog is reused: created once, then only its message changes between steps.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot close it; code must dismiss it.
            activity.progressDialog.setCancelable(false);
        }

        activity.progressDialog.setMessage(activity.getString(messageRes));

        // Shown only if hidden, so repeated steps do not call show again.
        if (!activity.progressDialog.isShowing())
            activity.progressDialog.show();
    }
}
