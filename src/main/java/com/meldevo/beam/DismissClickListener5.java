/*
 * Dismisses the dialog when its button is pressed; ShareErrorTask2 uses it for the OK button of
 * its error dialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissClickListener5 implements DialogInterface.OnClickListener {
    final ShareErrorTask2 parent;

    DismissClickListener5(ShareErrorTask2 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
