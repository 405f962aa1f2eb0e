/*
 * Shows the feedback activity's error dialog; FeedbackUploadTask runs it on the UI thread after a
 * failed post.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ShowFailureDialogTask extends SafeRunnable {
    final FeedbackUploadTask outer;
    ShowFailureDialogTask(FeedbackUploadTask outer) {
        this.outer = outer;
    }
    @Override
    public void doRun() {
        outer.activity.errorDialog.show();
    }
}
