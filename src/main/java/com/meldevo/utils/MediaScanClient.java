/*
 * Asks the system media scanner to index one file. scanFile builds a client and connects,
 * onMediaScannerConnected requests the scan once the service is bound, and onScanCompleted
 * disconnects when the scanned path matches. Each client handles a single file and a single
 * connection.
 */
package com.meldevo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    private final String mFilePath;
    private final String mMimeType;
    private final MediaScannerConnection mMediaScanner;
    
    public static void scanFile(Context context, String filePath, String mimeType){
    	new MediaScanClient(context, filePath, mimeType).startScan();
    }
    
    public MediaScanClient(Context context, String filePath, String mimeType) {
        mFilePath = expandSdcardPath(filePath);
        mMediaScanner = new MediaScannerConnection(context, this);
        mMimeType = mimeType;
    }

    private static String expandSdcardPath(String filePath) {
        // String.replace swaps every "/sdcard/", not just the prefix; with external storage at
        // /storage/emulated/0, "/sdcard/DCIM/a.jpg" becomes "/storage/emulated/0/DCIM/a.jpg". A
        // null filePath throws here.
        if (filePath.startsWith("/sdcard/")) {
            String path = Environment.getExternalStorageDirectory().toString();
            if (!path.endsWith("/")) {
                path += "/";
            }
            filePath = filePath.replace("/sdcard/", path);
        }
        return filePath;
    }

    public void startScan() {
        Log.logDebug("MediaScannerConnectionClientImpl: startScan: filepath=", mFilePath);
        mMediaScanner.connect();
    }

    public void onMediaScannerConnected() {
        Log.logDebug("MediaScannerConnectionClientImpl: onMediaScannerConnected");
        mMediaScanner.scanFile(mFilePath, mMimeType);
    }

    public void onScanCompleted(String path, Uri uri) {
        Log.logDebug("MediaScannerConnectionClientImpl: onScanCompleted: path=", path);
        // The comparison is exact, so a completion reported for a path written differently leaves
        // the connection open.
        if (mFilePath.equals(path)) {
            mMediaScanner.disconnect();
        }
    }
}
