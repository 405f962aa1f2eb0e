package com.meldevo.facebook.tool;

/**
 * Told the outcome of a content request.
 */
interface ContentListener {
    void onContentReceived(FaceBookContent content);

    void onContentError(String error);
}
