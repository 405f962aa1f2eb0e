/*
 * Negative button handler for the color picker; it does nothing, so stored preferences and board
 * colors stay as they were.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ColorPickerCancelListener implements DialogInterface.OnClickListener {
    final WhiteboardMenuFragment fragment;

    ColorPickerCancelListener(WhiteboardMenuFragment whiteboardMenuFragment) {
        this.fragment = whiteboardMenuFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
