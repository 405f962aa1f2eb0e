/*
 * Builds and shows an error alert with one OK button over the given activity;
 * ProfileVcardFragment.showErrorDialog posts it with runOnUiThread because dialogs must be created
 * on the UI thread. Both OK and cancel finish the activity, so the error ends the screen.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.utils.SafeRunnable;

class ErrorDialogTask3 extends SafeRunnable {

  final ProfileVcardFragment fragment;
  final Activity activity;
  final String title;
  final String message;

  ErrorDialogTask3(ProfileVcardFragment fragment, Activity activity, String title, String message) {
    this.fragment = fragment;
    this.activity = activity;
    this.title = title;
    this.message = message;
  }

  @Override
  public void doRun() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setPositiveButton(activity.getString(R.string.dialog_ok), new ErrorDialogOkListener3(this));
    dialog.setOnCancelListener(new ErrorDialogCancelListener3(this));
    AlertDialog alert = dialog.create();
    alert.show();
  }
}
