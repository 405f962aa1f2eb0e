/*
 * Reports onSuccess with a null bundle when a JSON-object request completes, ignoring the response
 * body. An error string is forwarded to onError.
 */
package com.meldevo.facebook.tool;

import org.json.JSONObject;

 class JsonResponseHandler implements JsonObjectListener {
    final FaceBookConnector connector;
    final FaceBookCallback callback;

    JsonResponseHandler(FaceBookConnector connector, FaceBookCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onComplete(JSONObject response) {
        callback.onSuccess(null);
    }

    @Override
    public void onError(String error) {
        callback.onError(error);
    }
}
