/*
 * Dialog button handler that cancels the dialog and takes no other action, for any button.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;


    CloseClickListener(ChatHistoryFragment chatHistFrag)
    {
        fragment = chatHistFrag;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
