/*
 * Handles the OK button of the color picker dialog. The fragment's pickingBgColor flag, set before
 * the dialog opened, decides the target. A background pick is stored under "color_BG" and applied
 * with setBackgroundByColor. A pen pick is stored under "color" and applied through applyPenColor.
 * These are the keys showColorPicker reads for the dialog's starting color.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.meldevo.beam.views.ColorPickerDialog;

class ColorPickedListener implements DialogInterface.OnClickListener {

    final WhiteboardMenuFragment fragment;
    final SharedPreferences preferences;
    final ColorPickerDialog dialog;

    ColorPickedListener(WhiteboardMenuFragment whiteboardMenuFragment, SharedPreferences preferences, ColorPickerDialog colorPicker) {
        this.fragment = whiteboardMenuFragment;
        this.preferences = preferences;
        this.dialog = colorPicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        if (fragment.pickingBgColor) {
            this.fragment.bgColor = this.dialog.getColor();
            // The flag is cleared here so the next picker opens for the pen unless the caller sets
            // it again.
            fragment.pickingBgColor = false;
            editor.putInt("color_BG", this.dialog.getColor());
            editor.apply();
            fragment.whiteBoard.setBackgroundByColor(fragment.bgColor);
        } else {
            this.fragment.penColor = this.dialog.getColor();
            editor.putInt("color", this.dialog.getColor());
            editor.apply();
            fragment.applyPenColor(fragment.penColor);
        }

    }
}
