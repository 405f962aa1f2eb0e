/*
 * Looks up the media row for the activity's mediaId, reads the stored file path, and chooses a
 * preview from the file's MIME type. For an image it shows the preview and starts a bitmap load.
 * For audio it posts a PlayAudioRunnable. A missing path, an unknown MIME type or any other type
 * finishes the activity.
 */
package com.meldevo.beam;

import static com.meldevo.utils.Log.log;

import android.database.Cursor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import oblafen.history.EnrichedCallMedia;

class DisplayEnrichedInfoRunnable implements Runnable {
    final EnrichedCallNotificationActivity activity;
    DisplayEnrichedInfoRunnable(EnrichedCallNotificationActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Check file
        String path = null;
        // Asks only for the body column of the row whose _id equals mediaId. The body of the first
        // row is taken as the file path.
        final Cursor c = activity.getContentResolver().query(
                EnrichedCallMedia.ENRICHED_CALL_MEDIA_URI, new String[] {
                    "body"
                }, "_id=?", new String[] {
                    Long.toString(activity.mediaId)
                }, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                c.close();
            }
        }
        if (TextUtils.isEmpty(path)) {
            log(EnrichedCallNotificationActivity.TAG, " displayEnrichedInfo: there is not file to show, finish");
            activity.finish();
        } else {
            // Get MIME
            final int index = path.lastIndexOf(".");
            // Keeps everything from the last dot onward, so "/x/pic.png" gives ".png". A path with
            // no dot gives "", which yields no MIME type and finishes the activity.
            final String extension = index < 0 ? "" : path.substring(index);
            // Strips the leading dot, so the MIME lookup receives a bare extension such as "png".
            final String extension2 = MimeTypeMap.getFileExtensionFromUrl(extension);
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            final String mimeType = mime.getMimeTypeFromExtension(extension2);
            log(EnrichedCallNotificationActivity.TAG, " displayEnrichedInfo: mimeType = ", mimeType);
            // Show the image or prepare the audio; finish for anything else
            if (mimeType == null) {
                activity.finish();
            } else if (mimeType.contains("image")) {
                // The preview is made visible first. The bitmap arrives later through
                // ImageLoadListener, which checks the path before setting it.
                activity.handler.post(new ShowImagePreviewRunnable(this));
                activity.imageLoader.getBitmap(path, new ImageLoadListener(this, path));
            } else if (mimeType.contains("audio")) {
                activity.handler.post(new PlayAudioRunnable(this, path));
            } else {
                activity.finish();
            }
        }
    }
}
