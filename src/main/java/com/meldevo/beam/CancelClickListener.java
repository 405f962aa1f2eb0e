/*
 * Dialog button handler that closes its dialog and then returns the chat activity's sliding menu
 * to its main content.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelClickListener
implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    CancelClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancels the dialog before passing true to slidingMenu.showContent.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        this.activity.slidingMenu.showContent(true);
    }
}
