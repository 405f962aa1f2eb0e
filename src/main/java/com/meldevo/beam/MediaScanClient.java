/*
 * Scans one file into the media store through the activity's shared scanner connection. Once
 * connected, it asks for that file to be scanned, and it disconnects when the scan of that same
 * path completes.
 */
package com.meldevo.beam;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	final FileTransferActivity activity;
	final String filePath;

	MediaScanClient(FileTransferActivity fileTransferActivity, String filePath) {
		this.activity = fileTransferActivity;
		this.filePath = filePath;
	}

	@Override
	public void onMediaScannerConnected() {
		activity.mediaScanner.scanFile(filePath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Callbacks for other paths leave the connection open.
		if (path.equals(filePath)) {
			activity.mediaScanner.disconnect();
		}
	}
}
