/*
 * Click handler that closes the profile dialog it was given at construction.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.view.View;

class ProfileDialogDismissListener implements View.OnClickListener {
    
    ProfileActivity activity;
    Dialog dialog;
    
    ProfileDialogDismissListener(ProfileActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /** Dismisses the dialog */
    public void onClick(View view) {
        dialog.dismiss();
    }
}
