/*
 * Runs on the UI thread after a background accept attempt. It closes the fragment's progress
 * dialog, then either posts an error message or drops the accepted invitation from the fragment's
 * list.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class AcceptInvitationResultTask extends SafeRunnable
{
    AcceptInvitationResultTask(AcceptInvitationTask task, boolean failed, Activity activity) {
        this.task = task;
        this.failed = failed;
        this.activity = activity;
    }

    public void doRun() {
        // Dialog.cancel also calls the fragment's registered cancel listener, so this step also
        // reports the screen as dismissed to the host.
        this.task.fragment.progressDialog.cancel();
        if (this.failed) {
            UIController.postMessage(this.activity, this.task.fragment.getString(R.string.dialog_error), this.task.fragment.getString(R.string.incoming_invitation_accept_failed), true);
        }
        else {
            // Passing true lets removeCurrentInvitation open the contact card when this was the
            // last pending invitation.
            this.task.fragment.removeCurrentInvitation(true);
        }
    }

    final AcceptInvitationTask task;
    final boolean failed;
    final Activity activity;
}
