/*
 * Dialog button handler that resets and reloads the fragment for any button, without cancelling
 * the dialog itself.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;


    RetryClickListener(ChatHistoryFragment chatHistFragm)
    {
        this.fragment = chatHistFragm;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.resetAndReload();
    }
}
