/*
 * Shows an info dialog with the beamdialog_sdcard_missing_for_ft message. The static launcher
 * starts this activity in a new, separate task kept out of recents. onCreate then builds the
 * dialog at once, with an OK listener and a cancel listener that both receive this activity.
 */
package com.oblafen.service.flootingwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.R;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;

public class DialerNativeOverlayController$ShowSDCardMissingActiviy extends OblafenActivity {

	public static void launchSdCardMissingDialog(Context context) {
        Intent intent = new Intent(context, DialerNativeOverlayController$ShowSDCardMissingActiviy.class);
		// NEW_TASK allows launching from a non-activity context, and MULTIPLE_TASK gives every
		// launch its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
	}

	// lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new SdCardDialogCancelListener(this));
        builder.setTitle(getString(R.string.dialog_info));
        builder.setMessage(getString(R.string.beamdialog_sdcard_missing_for_ft));
        builder.setPositiveButton(getString(R.string.dialog_ok), new SdCardDialogOkListener(this));
        // show() creates and shows the dialog in one call. No extras are read, so every launch
        // shows the same dialog.
        builder.show();
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
}
