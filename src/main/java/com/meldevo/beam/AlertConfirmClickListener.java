/*
 * Handles the confirm button of a dialog shown by AlertActivity. It dismisses the dialog, then
 * posts a WifiCallingDeclineTask to the activity's handler to run 200 ms later. That task gets
 * this listener, and through it the checkBox and the message.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.CheckBox;

class AlertConfirmClickListener implements OnClickListener {
    final AlertActivity activity;
    final CheckBox checkBox;
    final String message;
    AlertConfirmClickListener(AlertActivity activity, CheckBox checkBox, String message) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.message = message;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            // If posting fails, the exception is only printed, so onClick never throws back into
            // the dialog.
            activity.handler.postDelayed(new WifiCallingDeclineTask(this), 200L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
