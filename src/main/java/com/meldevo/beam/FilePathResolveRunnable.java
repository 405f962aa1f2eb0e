/*
 * Resolves a picked Uri to a file path as a Runnable and passes the path to
 * FileTransferActivity.preprocessFile. Any exception opens an error dialog, and the progress
 * dialog is dismissed in every case.
 */
package com.meldevo.beam;

import android.net.Uri;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

class FilePathResolveRunnable implements Runnable {

	final FileTransferActivity activity;
	final Uri uri;


	FilePathResolveRunnable(FileTransferActivity fileTransferActivity, Uri intentUri) {
		activity = fileTransferActivity;
		uri = intentUri;
	}

	@Override
	public void run() {
		try {
			String resolvedPath = TimeFormatter.createFileFromUri(activity.getContext(), uri);
			Log.log("FileTransferActivity: selected path = ", resolvedPath);
			// An empty path means nothing could be resolved and is skipped without a message.
			if (!"".equals(resolvedPath))
				activity.preprocessFile(resolvedPath);
		} catch(Exception e){
			// Exceptions from resolving or from preprocessFile both land here, and the dialog goes
			// on whichever activity is current.
			FileTransferActivity.showErrorDialog(UIController.getCurrentActivity(), activity.getString(R.string.dialog_error),
					activity.getString(R.string.filetransfer_sent_file_failed));
		} finally {
			activity.dismissProgressDialog();
		}
	}
}
