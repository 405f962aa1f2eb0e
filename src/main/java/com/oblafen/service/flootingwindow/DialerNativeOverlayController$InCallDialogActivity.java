/*
 * Shows in-call dialogs from a dialog-window activity. Each static launcher packs a dialog id and
 * its data into intent extras and starts the activity in a fresh task. onCreate reads the id back
 * and picks the dialog to build: an image-share success dialog showing a scaled bitmap loaded from
 * a file path, a dialog asking to confirm cancelling a file transfer, or a text message handed to
 * UIController. The button and cancel listeners are given this activity and, where one exists, the
 * transfer id.
 */
package com.oblafen.service.flootingwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.meldevo.beam.R;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

public class DialerNativeOverlayController$InCallDialogActivity extends OblafenActivity {

    /**
     * Dialog ids carried in EXTRA_DIALOG_ID. None of them is 0, the value onCreate gets when the
     * extra is missing, so a missing id lands in the finish branch.
     */
    private static final int DIALOG_ID_IMAGE_SHARE_SUCCEEDED_2 = 2;
    private static final int DIALOG_ID_CANCEL_FILE_1 = 1;
    private static final int DIALOG_ID_TEXT_MESSAGE = 3;

	public static void launchImageShareDialog(Context context, String ftId, String filepath, int maxWidth, int maxHeight, boolean enableGalleryCheck) {
        Intent intent = new Intent(context, DialerNativeOverlayController$InCallDialogActivity.class);
        intent.putExtra("EXTRA_DIALOG_ID", DIALOG_ID_IMAGE_SHARE_SUCCEEDED_2);
        intent.putExtra("EXTRA_FT_ID", ftId);
        intent.putExtra("EXTRA_FILE_PATH", filepath);
        intent.putExtra("EXTRA_MAX_WIDTH", maxWidth);
        intent.putExtra("EXTRA_MAX_HEIGHT", maxHeight);
        intent.putExtra("EXTRA_ALLOW_GALLERY", enableGalleryCheck);
		// NEW_TASK lets a non-activity context such as a service start this activity. With
		// MULTIPLE_TASK each launch gets its own task, so two dialogs can be up at once, and
		// EXCLUDE_FROM_RECENTS keeps them out of the recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
	}

	/**
	 * Needs only the transfer id, which onCreate passes on to the confirm listener.
	 */
	public static void launchCancelFileDialog(Context context, String ftId) {
        Intent intent = new Intent(context, DialerNativeOverlayController$InCallDialogActivity.class);
        intent.putExtra("EXTRA_FT_ID", ftId);
        intent.putExtra("EXTRA_DIALOG_ID", DIALOG_ID_CANCEL_FILE_1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
	}

	/**
	 * Unlike the other two launchers, this one carries a title and a message instead of a transfer
	 * id.
	 */
	public static void launchMessageDialog(Context context, String title, String message) {
        Intent intent = new Intent(context, DialerNativeOverlayController$InCallDialogActivity.class);
        intent.putExtra("EXTRA_DIALOG_ID", DIALOG_ID_TEXT_MESSAGE);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_MESSAGE", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
	}

	// lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // The default 0 matches no dialog id, so an intent without the extra ends in the
            // finish branch.
            int id = intent.getIntExtra("EXTRA_DIALOG_ID", 0);

            if (id == DIALOG_ID_CANCEL_FILE_1) {
                showCancelFileDialog(intent.getStringExtra("EXTRA_FT_ID"));
            }
            else if (id == DIALOG_ID_IMAGE_SHARE_SUCCEEDED_2) {
                // Missing size extras fall back to 128 x 128. A missing gallery flag falls back to
                // false, which leaves out the view button.
                showImageShareSuccessDialog(intent.getStringExtra("EXTRA_FT_ID"),intent.getStringExtra("EXTRA_FILE_PATH"),intent.getIntExtra("EXTRA_MAX_WIDTH", 128),intent.getIntExtra("EXTRA_MAX_HEIGHT", 128),intent.getBooleanExtra("EXTRA_ALLOW_GALLERY", false));
            }
            else if (id == DIALOG_ID_TEXT_MESSAGE) {
                // No dialog is built here, and this branch does not finish the activity.
                UIController.postMessage(this, intent.getStringExtra("EXTRA_TITLE"), intent.getStringExtra("EXTRA_MESSAGE"), true);
            }
            else {
	            finish();
            }
        }
        catch (Throwable t) {
            // Any failure while reading extras or building a dialog is only printed. Finishing
            // removes the activity instead of leaving it open with no dialog.
            t.printStackTrace();
            finish();
        }
    }

    private void showImageShareSuccessDialog(String fileTransferUri, String filepath, int maxWidth, int maxHeight, boolean enableGalleryCheck) {
        Log.log(new Object[]{
                "BeamDialog: showImageShareSuccessDialog: filepath=", filepath
        });

        Bitmap bitmap1 = null;
        try {
            // A thrown exception and a null result both leave bitmap1 null, so both take the same
            // error path below.
            bitmap1 = UIController.loadBitmap(filepath, maxWidth, maxHeight);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        if(bitmap1 == null) {
            // On a failed load the user sees an error message, and the activity ends without
            // showing a dialog.
            UIController.showMessage("Error", "Failed to load image");
            finish();
        }
        else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            ImageView imageview = new ImageView(this);
            imageview.setImageBitmap(bitmap1);
            builder1.setView(imageview);
            // The positive button exists only when gallery viewing is allowed. The close button
            // and the back-press cancel are always wired, and both receive the transfer id.
            if(enableGalleryCheck) {
                builder1.setPositiveButton(getString(R.string.dialog_view), new ViewImageClickListener(this, filepath, fileTransferUri));
            }
            builder1.setNegativeButton(getString(R.string.dialog_close), new CloseImageClickListener(this, fileTransferUri));
            builder1.setOnCancelListener(new ImageDialogCancelListener(this, fileTransferUri));
            builder1.create().show();
        }
    }

    /**
     * The yes button goes to a listener holding the transfer id. The no button and the back-press
     * cancel use listeners that get only the activity.
     */
    private void showCancelFileDialog(final String fileTransferUri) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getString(R.string.dialog_cancel));
        builder1.setMessage(getString(R.string.chat_txtview_cancel_file));
        builder1.setPositiveButton(getString(R.string.dialog_yes), new ConfirmCancelFileClickListener(this, fileTransferUri));
        builder1.setNegativeButton(getString(R.string.dialog_no), new KeepFileClickListener(this));
        builder1.setOnCancelListener(new CancelFileDialogCancelListener(this));
        builder1.create().show();
    }

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
}
