/*
 * Confirm-button listener that dismisses the dialog, clears buddy capabilities and refreshes when
 * clearHistory is set, then switches the bottom bar with (false, true). Exceptions are printed,
 * not thrown.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ChatDeleteConfirmListener implements DialogInterface.OnClickListener {

    final boolean clearHistory;
    final ChatActivity activity;

    ChatDeleteConfirmListener(ChatActivity activity, boolean clearHistory) {
        this.activity = activity;
        this.clearHistory = clearHistory;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            if (clearHistory) {
                activity.clearBuddyCapsAndRefresh();
            }
            activity.bottomBar.switchToRcs(false, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
