/*
 * Dialog button handler that only closes the dialog it was clicked in.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class MediaDismissListener implements DialogInterface.OnClickListener {
    
    MediaPreviewFragment owner;
    
    MediaDismissListener(MediaPreviewFragment owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
