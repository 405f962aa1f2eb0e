/*
 * Dialog button handler that cancels the clicked dialog, whatever button index is passed, and
 * changes nothing else.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissDialogListener3 implements DialogInterface.OnClickListener {
    final ContactGroupCardActivity activity;

    DismissDialogListener3(ContactGroupCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
