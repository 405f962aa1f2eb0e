/*
 * Dialog button handler whose click only dismisses the dialog, leaving contact card state
 * unchanged.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ContactCardDismissListener implements DialogInterface.OnClickListener {
    final ContactCardFragment fragment;

    ContactCardDismissListener(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
