/*
 * Dialog button listener whose click does nothing but dismiss the dialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{
	final ChatActivity activity;
    DismissClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
