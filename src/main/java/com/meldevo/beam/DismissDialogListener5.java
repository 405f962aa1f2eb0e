/*
 * Click listener that cancels the dialog it was built with, which fires that dialog's cancel
 * handling rather than a plain dismiss.
 */
package com.meldevo.beam;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener5 implements View.OnClickListener {
    final ProfileSocialFragment screen;
    final Dialog dialog;

    DismissDialogListener5(ProfileSocialFragment profileVcardSocialScreen, Dialog dialog) {
        this.screen = profileVcardSocialScreen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.cancel();
    }
}
