/*
 * Button handler that only cancels its dialog, for any button index. Cancelling rather than
 * dismissing also triggers any cancel listener set on the dialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DialogDismissListener
    implements android.content.DialogInterface.OnClickListener
{
    final ContactsFragment owner;

    DialogDismissListener(ContactsFragment contactsfragment)
    {
        owner = contactsfragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.cancel();
    }
}
