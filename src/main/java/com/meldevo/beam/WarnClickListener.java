/*
 * Confirmation handler that deletes all group chats through the fragment, for whichever button
 * invoked it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class WarnClickListener implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;


    WarnClickListener(ChatHistoryFragment chtHistFrag)
    {
        fragment = chtHistFrag;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.deleteAllGroupChats();
    }
}
