/*
 * Dialog button handler that cancels the dialog and then finishes the FeedBackActivity it was
 * built with.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnClickListener {
    final FeedBackActivity activity;
    CancelFinishListener(FeedBackActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        activity.finish();
    }
}
