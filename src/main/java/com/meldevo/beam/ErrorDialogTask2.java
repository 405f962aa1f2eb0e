/*
 * Builds and shows a one-button error dialog on the given activity. It must run on that activity's
 * UI thread, which showErrorDialog arranges with runOnUiThread. Both the OK button and cancelling
 * end the activity through the two listener classes, which read the activity field.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.utils.SafeRunnable;

class ErrorDialogTask2 extends SafeRunnable {
    private final OutTheBoxProfilePicFragment fragment;
    final Activity activity;
    final String title;
    final String message;
    
    ErrorDialogTask2(final OutTheBoxProfilePicFragment fragment, final Activity activity, final String title, final String message) {
        this.fragment = fragment;
        this.activity = activity;
        this.title = title;
        this.message = message;       
    }
    
    @Override
    public void doRun() {
      AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this.activity);
      errorBuilder.setTitle(title);
      errorBuilder.setMessage(message);
      errorBuilder.setPositiveButton(this.activity.getString(R.string.dialog_ok), new ErrorDialogOkListener2(this));
      errorBuilder.setOnCancelListener(new ErrorDialogCancelListener2(this));
      errorBuilder.create().show();
    }
  }
