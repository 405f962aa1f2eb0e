/*
 * Dialog button handler that calls showDialog(1) on the pager, the dialog HomeShortcutListener
 * also shows after its broadcast.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class HomeShowDialogListener implements DialogInterface.OnClickListener {
    final HomeActivityPager pager;

    HomeShowDialogListener(HomeActivityPager pager) {
        this.pager = pager;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        pager.showDialog(1);
    }
}
