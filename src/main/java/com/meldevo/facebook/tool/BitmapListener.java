package com.meldevo.facebook.tool;

import android.graphics.Bitmap;

/**
 * Told the outcome of an image request.
 */
interface BitmapListener {
    void onComplete(Bitmap response);

    void onError(String error);
}
