package com.meldevo.beam;

import com.meldevo.beam.views.BeamDialog;

import java.util.List;

/**
 * Callbacks for the resend-as-SMS popup. Errors in either action are printed and swallowed.
 */
class PopUpCallback
implements BeamDialog.ShowPopUpCallBack {
    final ChatActivity activity;
    final List smsRecipients;

    PopUpCallback(ChatActivity activity, List smsRecipients) {
        this.activity = activity;
        this.smsRecipients = smsRecipients;
    }

    @Override
    public void onConfirm() {
        try {
            // If this call throws, the bottom bar update is skipped.
            ChatActivity.access$5300(this.activity, this.smsRecipients);
            this.activity.bottomBar.updateState(false, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onToggle(boolean newOpinion) {
        try {
            // The toggle is inverted: newOpinion true disables the warning.
            SettingsCallVideoActivity.setResendAsSmsWarningEnabled(this.activity, !newOpinion);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
