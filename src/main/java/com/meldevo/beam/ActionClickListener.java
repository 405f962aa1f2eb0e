/*
 * Dialog click handler that passes the action fixed at construction to the fragment's
 * onActionSelected, whatever button index was pressed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ActionClickListener implements DialogInterface.OnClickListener {
    final ContactCardFragment fragment;
    final ContactAction action;

    ActionClickListener(ContactCardFragment fragment, ContactAction action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        this.fragment.onActionSelected(this.action);
    }
}
