/*
 * Dialog button handler that only cancels the dialog, whichever button was pressed, and does
 * nothing with the history fragment.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;


    CancelClickListener2(ChatHistoryFragment chatHistFr)
    {
        fragment = chatHistFr;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
