/*
 * List-dialog handler that maps the chosen item to an action on the chat history fragment: 0
 * starts a new chat, 1 picks group chat members, any other index does nothing.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ChoiceDialogClickListener implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;


    ChoiceDialogClickListener(ChatHistoryFragment chtHistFrag)
    {
        fragment = chtHistFrag;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == 0)
        {
            fragment.startChatCreation();
        }
        else if (which == 1)
        {
            fragment.pickGroupChatMembers();
        }
    }
}
