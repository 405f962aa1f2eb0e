/*
 * Receives the outcome of the authorize dialog started by FaceBookConnector.login and reports it
 * to the caller's callback.
 */
package com.meldevo.facebook.tool;

import android.os.Bundle;

 class LoginHandler implements com.meldevo.facebook.api.LoginListener {
    final FaceBookConnector connector;
    final FaceBookCallback callback;

    LoginHandler(FaceBookConnector connector, FaceBookCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onLoginSuccess(Bundle values) {
        // The session is saved first, then a user lookup is started whose result SignOnHandler
        // stores. The callback fires at once and does not wait for that lookup.
        SessionStore.save(FaceBookConnector.facebook, connector.context);
        ContentRequests.fetchUser(FaceBookConnector.asyncRunner, new SignOnHandler(this));
        this.callback.onSuccess(null);
    }

    @Override
    public void onLoginFacebookError(com.meldevo.facebook.api.ApiException error) {
        callback.onError(error.getMessage());
        error.printStackTrace();
    }

    @Override
    public void onLoginDialogError(com.meldevo.facebook.api.DialogException error) {
        callback.onError(error.getMessage());
        error.printStackTrace();
    }

    @Override
    public void onLoginCancel() {
        // A cancel is reported as an error with a null message, so callers must accept a null
        // string.
        callback.onError(null);
    }
}
