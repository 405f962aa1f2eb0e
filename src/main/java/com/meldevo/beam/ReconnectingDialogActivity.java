/*
 * Shows a cancelable alert dialog in its own activity, with the title and message taken from the
 * extras that createIntent stores under the same two keys. The positive button goes to
 * WifiSettingsClickListener, while the negative button and a cancel (back key or outside tap) are
 * handled by separate listeners that each receive this activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReconnectingDialogActivity extends Activity {

    /**
     * Both keys are read back in onCreate, so any change here must keep writer and reader paired.
     */
    private static String titleExtraKey = "EXTRA_TITLE";
    private static String messageExtraKey = "EXTRA_MESSAGE";

    public static Intent createIntent(Context context, String title, String message) {
        Intent i = new Intent(context, ReconnectingDialogActivity.class);
        i.putExtra(titleExtraKey, title);
        i.putExtra(messageExtraKey, message);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(titleExtraKey);
        String message = intent.getStringExtra(messageExtraKey);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_settings, new WifiSettingsClickListener(this));
        builder.setNegativeButton(R.string.dialog_cancel, new DismissClickListener6(this));
        builder.setCancelable(true);
        // Cancel has its own listener, separate from the negative button's, so both ways of
        // leaving the dialog reach this activity.
        builder.setOnCancelListener(new CancelDismissListener(this));
        AlertDialog d = builder.create();
        d.show();
    }

}
