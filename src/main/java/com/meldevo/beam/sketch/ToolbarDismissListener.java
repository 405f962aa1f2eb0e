/*
 * Dialog button handler that dismisses the dialog raising the click, without applying any choice.
 */
package com.meldevo.beam.sketch;

import android.content.DialogInterface;

class ToolbarDismissListener implements DialogInterface.OnClickListener {
        final SketchToolbarView toolbar;
        ToolbarDismissListener(SketchToolbarView toolbar){
            this.toolbar = toolbar;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }

    }
