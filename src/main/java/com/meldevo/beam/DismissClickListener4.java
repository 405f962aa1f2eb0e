/*
 * Stateless dialog button listener that dismisses its dialog and does nothing else.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

final class DismissClickListener4 implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
