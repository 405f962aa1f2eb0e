/*
 * Resolves a picked content Uri to a file path off the UI thread. It then posts a
 * ConfirmPathPostRunnable that loads the file into the confirmation activity, unless the path is
 * empty or already in the files list. Any failure shows an error message on the current activity,
 * and the progress dialog is dismissed in every case.
 */
package com.meldevo.beam;

import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class ConfirmPathResolveRunnable implements Runnable {

	final FileTransferConfirmationActivity activity;
	final Uri uri;


	ConfirmPathResolveRunnable(FileTransferConfirmationActivity fileTransferConfirmationActivity, Uri intentUri) {
		this.activity = fileTransferConfirmationActivity;
		uri = intentUri;
	}

	@Override
	public void run() {
		try {
			String resolvedPath = TimeFormatter.createFileFromUri(activity.getContext(), uri);
			Log.log("FileTransferConfirmationActivity: onActivityResult: selected path = ", resolvedPath);
	
			// Empty paths and paths already listed are skipped, so the same file is not added
			// twice.
			if (!TextUtils.isEmpty(resolvedPath) && !activity.filesAdapter.files.contains(resolvedPath)) {
				UIController.getCurrentActivity().runOnUiThread(new ConfirmPathPostRunnable(this, resolvedPath));
			}
		} catch (Exception e) {
			e.printStackTrace();
			UIController.postMessage(UIController.getCurrentActivity(), activity.getString(R.string.dialog_error),
					activity.getString(R.string.filetransfer_sent_file_failed), false);
		}finally {
			// Runs on success, skip and failure alike, so the progress dialog shown before the
			// resolve goes away.
			activity.dismissProgressDialog();
		}
	}
}
