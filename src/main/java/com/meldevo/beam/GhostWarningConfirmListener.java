package com.meldevo.beam;

import android.content.DialogInterface;

/**
 * Yes on the ghost user warning: closes it and, when asked to, reads the contact's capabilities
 * again.
 */
class GhostWarningConfirmListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;
    final boolean refresh;

    GhostWarningConfirmListener(ChatActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (refresh) {
            activity.clearBuddyCapsAndRefresh();
        }
    }
}
