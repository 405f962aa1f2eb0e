/*
 * Dialog button handler that reads the color held by a color picker dialog and passes it to a
 * color callback.
 */
package com.meldevo.beam.sketch;

import android.content.DialogInterface;

import com.meldevo.beam.views.ColorPickerDialog;

class MapToolbarColorPickerClickListener implements DialogInterface.OnClickListener {
        final SketchMapToolbarView toolbar;
        final ColorPickerDialog dialog;
        final ColorCallback callback;
        MapToolbarColorPickerClickListener(SketchMapToolbarView toolbar, ColorPickerDialog dialog,
                                        ColorCallback callback){
            this.toolbar = toolbar;
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Reads from the stored picker, not from the DialogInterface argument, so the color
            // comes from the picker given at construction.
            int selectedColor = this.dialog.getColor();
            this.callback.onColorSelected(selectedColor);
        }

    }
