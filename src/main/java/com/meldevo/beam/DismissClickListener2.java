/*
 * Dialog button handler that cancels the dialog for any button and leaves the history fragment
 * untouched.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;


    DismissClickListener2(ChatHistoryFragment chatHistFr)
    {
        fragment = chatHistFr;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        //just dismiss
        dialog.cancel();
    }
}
