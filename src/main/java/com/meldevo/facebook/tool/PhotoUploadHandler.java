/*
 * Reports onSuccess with a null bundle when a photo upload finishes, ignoring the returned bitmap.
 * An error string is passed to onError.
 */
package com.meldevo.facebook.tool;

import android.graphics.Bitmap;

 class PhotoUploadHandler implements BitmapListener {
    final FaceBookConnector connector;
    final FaceBookCallback callback;

    PhotoUploadHandler(FaceBookConnector connector, FaceBookCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onComplete(Bitmap response) {
        callback.onSuccess(null);
    }

    @Override
    public void onError(String error) {
        callback.onError(error);
    }
}
