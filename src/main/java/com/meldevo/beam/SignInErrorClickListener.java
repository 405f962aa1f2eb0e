/*
 * Click handler that shows an info dialog about the failed sign-in, with a single OK button that
 * closes it.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class SignInErrorClickListener implements View.OnClickListener
{
    final ChatHistoryFragment fragment;


    SignInErrorClickListener(ChatHistoryFragment chatHistFrag)
    {
        fragment = chatHistFrag;
    }


    @Override
    public void onClick(View view)
    {
        // Nothing happens while the fragment has no root view.
        if (fragment.rootView != null)
        {
            Log.log("ChatHistoryScreen: mRcsSignInErrorMainClick");

            Activity activity = UIController.getCurrentActivity();
            // The dialog is built on UIController's current activity rather than the fragment's
            // own activity, and nothing is shown when there is no current activity.
            if (activity != null)
            {
                AlertDialog.Builder rcsDialogBuilder = new AlertDialog.Builder(activity);
                rcsDialogBuilder.setTitle(fragment.getString(R.string.dialog_info));
                rcsDialogBuilder.setMessage(fragment.getString(R.string.signin_failed_sms_dialog_message));
                rcsDialogBuilder.setIcon(R.drawable.dialog_icon);
                // The OK listener only cancels the dialog.
                rcsDialogBuilder.setPositiveButton(fragment.getString(R.string.dialog_ok), new SignInErrorDismissListener(this));

                rcsDialogBuilder.show();
            }
        }
    }
}
