/*
 * Shows the feedback activity's success dialog; FeedbackUploadTask runs it on the UI thread after
 * a successful post.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ShowSuccessDialogTask extends SafeRunnable {
    final FeedbackUploadTask outer;
    ShowSuccessDialogTask(FeedbackUploadTask outer) {
        this.outer = outer;
    }
    @Override
    public void doRun() {
        outer.activity.okDialog.show();
    }
}
