package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DismissDialogTask extends SafeRunnable {
    final ContactGroupCardActivity activity;

    DismissDialogTask(ContactGroupCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        // This check means a call with no dialog showing does nothing.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
