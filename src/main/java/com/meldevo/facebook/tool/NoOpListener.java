/*
 * Ignores every outcome of a request. FaceBookConnector passes it for the permission-revoke
 * DELETE, so that request's success and any of its failures have no effect and sign-out goes on
 * regardless.
 */
package com.meldevo.facebook.tool;

import com.meldevo.facebook.api.ApiException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

 class NoOpListener implements com.meldevo.facebook.api.ApiRequestListener {
    final FaceBookConnector connector;

    NoOpListener(FaceBookConnector connector) {
        this.connector = connector;
    }

    /**
     * Nothing is reported here, so no caller can tell whether the request succeeded.
     */
    @Override
    public void onComplete(String response, Object state) {
    }

    @Override
    public void onIOError(IOException e, Object state) {
    }

    @Override
    public void onFileNotFound(FileNotFoundException e, Object state) {
    }

    @Override
    public void onMalformedUrl(MalformedURLException e, Object state) {
    }

    @Override
    public void onFacebookError(ApiException e, Object state) {
    }
}
