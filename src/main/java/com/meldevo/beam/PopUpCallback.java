/*
 * Answers the resend-as-SMS warning dialog for the chat activity. Accepting deletes the entries
 * for the given SMS recipients and switches the bottom bar to RCS. Declining does nothing. The
 * dialog's checkbox controls the warning setting.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.BeamDialog;

import java.util.List;

class PopUpCallback
implements BeamDialog.ShowPopUpCallBack {
    final ChatActivity activity;
    final List smsRecipients;

    PopUpCallback(ChatActivity activity, List smsRecipients) {
        this.activity = activity;
        this.smsRecipients = smsRecipients;
    }

    @Override
    public void onAccept() {
        try {
            // The switch happens only if deleteEntries returns normally. A thrown exception skips
            // it and is printed.
            this.activity.deleteEntries(this.smsRecipients);
            this.activity.bottomBar.switchToRcs(false, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDecline() {
    }

    @Override
    public void onCheckBoxState(boolean newOpinion) {
        try {
            // The stored value is the inverse of the checkbox, so a checked box (true) turns the
            // warning off.
            SettingsCallVideoActivity.setShowResendAsSmsWarning(this.activity, !newOpinion);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
