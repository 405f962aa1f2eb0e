/*
 * Negative-button handler for the clear-history confirmation dialog; it only cancels the dialog
 * and leaves the history as it is.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelClickListener5 implements android.content.DialogInterface.OnClickListener {
    final PlaceholderFragment keypadFragment;

    CancelClickListener5(PlaceholderFragment keyFrag) {
        keypadFragment = keyFrag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
