/*
 * UI-thread step that shows the activity's progress dialog. It checks isShowing first, so repeated
 * posts do not show it twice.
 */
package com.meldevo.beam;

class ShowDialogRunnable implements Runnable {
    final ContactGroupCardActivity activity;

    ShowDialogRunnable(ContactGroupCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
    }
}
