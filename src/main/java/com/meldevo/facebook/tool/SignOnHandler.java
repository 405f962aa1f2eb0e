/*
 * Receives the user lookup that LoginHandler starts after login and records the result in app
 * preferences under USER_PREF_FACEBOOK_USER_ID. It reaches the context through the login handler's
 * connector.
 */
package com.meldevo.facebook.tool;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

 class SignOnHandler implements com.meldevo.facebook.tool.ContentListener {
    final LoginHandler handler;

    SignOnHandler(LoginHandler handler) {
        this.handler = handler;
    }

    // Stores the signed-in user's id, or clears it when the lookup fails.
    @Override
    public void onContentReceived(FaceBookContent content) {
        Log.log("FaceBookConnector: signOn: id = ", content.id);
        PreferencesController.setPreference(handler.connector.context, "USER_PREF_FACEBOOK_USER_ID", content.id);
    }

    @Override
    public void onContentError(String error) {
        // Overwriting the key means a failed lookup does not leave an earlier user's id behind.
        PreferencesController.setPreference(handler.connector.context, "USER_PREF_FACEBOOK_USER_ID", "");
    }
}
