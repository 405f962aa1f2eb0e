/*
 * Yes/no dialog callback. On yes it starts FileTransferActivity for the contact's buddy URIs, and
 * if the start throws it shows the matching portal or state error dialog. On no it does nothing.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.ControllerStateException;
import com.meldevo.portal.controllers.PortalFailureException;

class FileTransferCallBack implements BeamDialog.MessageCallBack {
    final ContactRowClickListener row;

    FileTransferCallBack(ContactRowClickListener row) {
        this.row = row;
    }

    @Override
    public void onPositive() {
        try {
            // The fragment is reached through the row listener, so it must still have an activity
            // when the user answers.
            FileTransferActivity.startTransfer(this.row.fragment.getActivity(), this.row.fragment.buddyUris, 8, false, null);
        } catch (PortalFailureException e) {
            e.printStackTrace();
            BeamDialog.showPortalError(this.row.fragment.getActivity());
        } catch (ControllerStateException e2) {
            e2.printStackTrace();
            BeamDialog.showStateError(this.row.fragment.getActivity());
        }
    }

    @Override
    public void onNegative() {
    }
}
