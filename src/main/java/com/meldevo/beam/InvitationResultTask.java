/*
 * Reports an invitation outcome back to SendPresenceInvitationActivity. When finishOnSuccess is
 * set, it closes the activity with RESULT_OK. Otherwise it dismisses the activity's progress
 * dialog and shows an error alert, whose OK button hands control to InvitationDialogListener to
 * close with RESULT_CANCELED.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.utils.SafeRunnable;

class InvitationResultTask extends SafeRunnable
{
    final SendPresenceInvitationActivity activity;
    final boolean finishOnSuccess;
    
    InvitationResultTask(SendPresenceInvitationActivity activity, boolean finishOnSuccess) 
    {
        this.activity = activity;
        this.finishOnSuccess = finishOnSuccess;
    }
    
    @Override
    public void doRun()
    {
        if(finishOnSuccess) 
        {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            // Called right after finish so the activity underneath stays still while this one
            // slides down.
            activity.overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
        }
        else 
        {
            activity.progressDialog.dismiss();
            AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
            alertbox.setTitle(activity.getString(R.string.dialog_error));
            alertbox.setMessage(activity.getString(R.string.share_presence_popup_share_remove_error));
            // Not cancelable, so the OK button, which finishes the activity, is the only way out
            // of the alert.
            alertbox.setCancelable(false);
            alertbox.setPositiveButton(activity.getString(R.string.dialog_ok), new InvitationDialogListener(this));
            alertbox.show();
        }
    }
}
