/*
 * Yes/no dialog callback that sends the invitation through the row listener on yes and does
 * nothing on no.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.BeamDialog;

class InviteCallBack implements BeamDialog.MessageCallBack {
    final ContactRowClickListener row;

    InviteCallBack(ContactRowClickListener row) {
        this.row = row;
    }

    @Override
    public void onPositive() {
        row.sendInvitation();
    }

    @Override
    public void onNegative() {
    }
}
