/*
 * Wraps received content in a Bundle under the shared EXTRA key and passes it to the callback's
 * onSuccess. An error string goes to onError unchanged.
 */
package com.meldevo.facebook.tool;

import android.os.Bundle;

 class ContentFetchHandler implements com.meldevo.facebook.tool.ContentListener {
    final FaceBookConnector connector;
    final FaceBookCallback callback;

    ContentFetchHandler(FaceBookConnector connector, FaceBookCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onContentReceived(FaceBookContent content) {
        Bundle result = new Bundle();
        result.putParcelable("com.meldevo.facebookapi.EXTRA", content);
        callback.onSuccess(result);
    }

    @Override
    public void onContentError(String error) {
        callback.onError(error);
    }
}
