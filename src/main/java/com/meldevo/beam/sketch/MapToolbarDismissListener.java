/*
 * Dialog button handler that dismisses the dialog raising the click, so it closes without applying
 * any choice.
 */
package com.meldevo.beam.sketch;

import android.content.DialogInterface;

class MapToolbarDismissListener implements DialogInterface.OnClickListener {
        final SketchMapToolbarView toolbar;
        MapToolbarDismissListener(SketchMapToolbarView toolbar){
            this.toolbar = toolbar;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }

    }
