/*
 * Lets the user pick one of two image sources, camera or gallery, for sending to the remote party
 * of a call. The launcher stores the remote URI as an extra and starts this activity in its own
 * task. onCreate builds a titled list dialog whose item listener gets that URI along with the
 * activity. A back-press cancel goes to a separate listener that gets only the activity.
 */
package com.oblafen.service.flootingwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.R;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;

public class DialerNativeOverlayController$ShowSendImageShareActiviy extends OblafenActivity {

	public static void launchImageShareChooser(Context context, String remoteUri) {
        Intent intent = new Intent(context, DialerNativeOverlayController$ShowSendImageShareActiviy.class);
        intent.putExtra("EXTRA_REMOTE_URI", remoteUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// CLEAR_TOP is added on top of the three flags the other overlay dialogs use.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
	}

	// lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra yields null, which is passed as is to the item listener.
        String remoteUri = intent.getStringExtra("EXTRA_REMOTE_URI");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.beamdialog_imageshare_title));
        // The order of items matters, because setItems hands the click listener the chosen index:
        // 0 for camera and 1 for gallery.
        CharSequence items[] = new CharSequence[2];
        items[0] = getString(R.string.beamdialog_imageshare_camera);
        items[1] = getString(R.string.beamdialog_imageshare_gallery);
        builder.setOnCancelListener(new ImageShareChooserCancelListener(this));
        builder.setItems(items, new ImageShareChooserClickListener(this, remoteUri));
        builder.create().show();
    }

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
}
