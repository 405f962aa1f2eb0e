/*
 * Receives the outcome of a send-file preparation step for FileTransferActivity. Cancelling
 * finishes the activity, and a ready file is sent to the activity's remoteUris as a one-element
 * path array.
 */
package com.meldevo.beam;

import com.meldevo.emoji.SendFileCallback;
import com.meldevo.emoji.SendFileProcedure;
import com.meldevo.utils.Log;

import java.io.File;

class FileTransferReadyListener implements SendFileCallback {
	
	final FileTransferActivity activity;

	FileTransferReadyListener(FileTransferActivity fileTransferActivity) {
		activity = fileTransferActivity;
	}

	@Override
	public void onCancelled() {
		activity.finish();
		Log.log("FileTransferActivity onFileReadyToAborded REQUEST_CODE_PREVIEW");
		
	}

	@Override
	public void onReadyToSend(SendFileProcedure sendFileOperation) {
		File file = new File(sendFileOperation.filePath);
		// The size is computed only for the log line; a file that does not exist reports a length
		// of 0.
		String fileSize = TimeFormatter.formatFileSize(file.length()) ;
		Log.log("FileTransferActivity onFileReadyToBeSent REQUEST_CODE_PREVIEW");
		Log.log("FileTransferActivity onFileReadyToBeSent filesize sent=",fileSize);

		// A single path is wrapped in an array to match sendFiles, which takes several paths.
		activity.sendFiles(activity.remoteUris, new String[]{sendFileOperation.filePath});
		
	}

}
