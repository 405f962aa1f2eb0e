/*
 * Dialog button handler that dismisses the dialog and then finishes the photo view activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class PhotoViewCloseListener implements DialogInterface.OnClickListener {
    
    PhotoViewActivity activity;
    
    PhotoViewCloseListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.finish();
    }
}
