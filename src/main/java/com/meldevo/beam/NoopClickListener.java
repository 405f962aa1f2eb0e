/*
 * Dialog button handler that cancels the dialog and does nothing else, for any button index.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;


    NoopClickListener(ChatHistoryFragment chatHisFrag)
    {
        fragment = chatHisFrag;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();

    }
}
