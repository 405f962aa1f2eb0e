/*
 * Click handler for the roaming permission dialog. It dismisses the dialog, stores the roaming
 * setting from the checkbox and closes the activity. If the settings call throws, it shows a
 * sign-in error.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

/**
 * Handles the onclick for Roaming dialog.
 *
 */
class RoamingDialogClickListener implements DialogInterface.OnClickListener {
  final AllowRoamingDialogActivity activity;
  final CheckBox checkBox;

  RoamingDialogClickListener(AllowRoamingDialogActivity activity, CheckBox checkBox) {
    this.activity = activity;
    this.checkBox = checkBox;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    try {
      // Both branches pass true as the first argument. Only the second argument changes, and it
      // mirrors the checkbox.
      if (checkBox.isChecked()) {
        activity.settingsService.setRoamingAllowed(true, true);
      } else {
        activity.settingsService.setRoamingAllowed(true, false);
      }
      Log.log("SignInServiceActivity: roamingOnClick: isRegistering=",
          activity.settingsService.isRegistering());
      // The activity finishes only when the settings calls succeed. On an exception it stays open
      // behind the error message.
      activity.finish();
    } catch (Exception err) {
      err.printStackTrace();
      UIController.postMessage(activity, activity.getString(R.string.dialog_error),
          activity.getString(R.string.signin_service_failed), true);
    }
  }
}
