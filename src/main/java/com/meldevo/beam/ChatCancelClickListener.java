package com.meldevo.beam;

import android.content.DialogInterface;

class ChatCancelClickListener implements DialogInterface.OnClickListener {

    final ChatActivity activity;

    ChatCancelClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses and then switches the bottom bar with (false, true). Exceptions are printed
     * rather than thrown.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            activity.bottomBar.switchToRcs(false, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
