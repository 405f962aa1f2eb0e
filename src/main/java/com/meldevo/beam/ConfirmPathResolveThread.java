/*
 * Does the same work as ConfirmPathResolveRunnable but as its own Thread. It resolves the Uri to a
 * file path, then posts a ConfirmPathUiTask that loads the file when the path is non-empty and not
 * yet listed. It reports errors through UIController, and the finally block dismisses the progress
 * dialog.
 */
package com.meldevo.beam;

import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class ConfirmPathResolveThread extends Thread {

	final FileTransferConfirmationActivity activity;
	final Uri intentUri;


	ConfirmPathResolveThread(FileTransferConfirmationActivity fileTransferConfirmationActivity, Uri uri) {
		this.activity = fileTransferConfirmationActivity;
		intentUri = uri;
	}

	@Override
	public void run() {
		try {
			String resolvedPath = TimeFormatter.createFileFromUri(activity.getContext(), intentUri);
			Log.log("FileTransferConfirmationActivity: onActivityResult: selected path = ", resolvedPath);
	
			// The duplicate check reads the adapter's list from this background thread, before the
			// UI task adds anything.
			if (!TextUtils.isEmpty(resolvedPath) && !activity.filesAdapter.files.contains(resolvedPath)) {
				UIController.getCurrentActivity().runOnUiThread(new ConfirmPathUiTask(this, resolvedPath));
			}
		} catch (Exception e) {
			e.printStackTrace();
			UIController.postMessage(UIController.getCurrentActivity(), activity.getString(R.string.dialog_error),
					activity.getString(R.string.filetransfer_sent_file_failed), false);
		}finally {
			// The finally block dismisses the dialog whether the path was loaded, skipped or
			// failed.
			activity.dismissProgressDialog();
		}
	}

}
