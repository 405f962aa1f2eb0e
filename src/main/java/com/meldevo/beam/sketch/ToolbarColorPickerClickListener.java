/*
 * Dialog button handler that reads the color held by a color picker dialog and passes it to a
 * value callback.
 */
package com.meldevo.beam.sketch;

import android.content.DialogInterface;

import com.meldevo.beam.views.ColorPickerDialog;

class ToolbarColorPickerClickListener implements DialogInterface.OnClickListener {
        final SketchToolbarView toolbar;
        final ColorPickerDialog dialog;
        final ValueCallback callback;
        ToolbarColorPickerClickListener(SketchToolbarView toolbar, ColorPickerDialog dialog,
                                          ValueCallback callback){
            this.toolbar = toolbar;
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Reads from the stored picker, not from the DialogInterface argument, so the value
            // comes from the picker given at construction.
            int selectedColor = this.dialog.getColor();
            this.callback.onValueSelected(selectedColor);
        }

    }
