/*
 * Handles the OK button of the error alert built by InvitationResultTask: it dismisses the dialog,
 * then closes the task's activity with RESULT_CANCELED and the same slide-down exit animation used
 * on success.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.DialogInterface;

class InvitationDialogListener implements DialogInterface.OnClickListener 
{
    final InvitationResultTask invitationTask; 
    
    InvitationDialogListener(InvitationResultTask invitationTask) 
    {
        this.invitationTask = invitationTask;
    }
    
    // click listener on ok button of alert box
    @Override
    public void onClick(final DialogInterface dialog, final int id) 
    {
        dialog.dismiss();
        invitationTask.activity.setResult(Activity.RESULT_CANCELED);
        invitationTask.activity.finish();
        invitationTask.activity.overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
    }
}
