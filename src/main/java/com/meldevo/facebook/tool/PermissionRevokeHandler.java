/*
 * Handles the result of the logout request started by FaceBookConnector.signOut. On completion it
 * clears the stored session and the callback succeeds. Each of the four failure kinds sends the
 * exception's string form to onError and prints its stack trace.
 */
package com.meldevo.facebook.tool;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

 class PermissionRevokeHandler implements com.meldevo.facebook.api.ApiRequestListener {
    final FaceBookConnector connector;
    final FaceBookCallback callback;

    PermissionRevokeHandler(FaceBookConnector connector, FaceBookCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onComplete(String response, Object state) {
        // The saved session is cleared only when logout completes, so a failed logout leaves the
        // stored session in place.
        SessionStore.clear(connector.context);
        callback.onSuccess(null);
    }

    @Override
    public void onIOError(IOException e, Object state) {
        callback.onError(e.toString());
        e.printStackTrace();
    }

    @Override
    public void onFileNotFound(FileNotFoundException e, Object state) {
        callback.onError(e.toString());
        e.printStackTrace();
    }

    @Override
    public void onMalformedUrl(MalformedURLException e, Object state) {
        callback.onError(e.toString());
        e.printStackTrace();
    }

    @Override
    public void onFacebookError(com.meldevo.facebook.api.ApiException error, Object state) {
        callback.onError(error.toString());
        error.printStackTrace();
    }
}
