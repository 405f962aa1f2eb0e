/*
 * Handles a choice in a dialog list: it dismisses the dialog, then starts a video call to the
 * fragment's formatted URI with mode 3 for the first item and 1 for any other, printing any
 * exception.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

/* package */ class DialogClickHandler implements DialogInterface.OnClickListener {
    final VoiceCallFragment fragment;

    DialogClickHandler(VoiceCallFragment fragment) {
        this.fragment= fragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            int mode = (which == 0) ? 3 : 1;
            TimeFormatter.startVideoCall(fragment.getActivity(), fragment.getFormattedUri(), mode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
