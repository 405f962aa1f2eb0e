/*
 * Turns the JSON array returned by ProfileRequests.fetch into a FaceBookContent and delivers it to
 * the callback in a Bundle under the shared EXTRA key. Only the first element is read, and its
 * parsed text becomes the content's message.
 */
package com.meldevo.facebook.tool;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 class ProfileFetchHandler implements JsonArrayListener {
    final FaceBookConnector connector;
    final FaceBookCallback callback;

    /**
     * Each handler makes its own content object, so every fetch returns a fresh one. When the
     * array is null or empty, that object is sent without its message having been set.
     */
    private final FaceBookContent content;


    ProfileFetchHandler(FaceBookConnector connector, FaceBookCallback callback) {
        this.connector = connector;
        this.callback = callback;
        content = new FaceBookContent();
    }

    @Override
    public void onError(String error) {
        callback.onError(error);
    }

    @Override
    public void onComplete(JSONArray jsonArray) {
        // A null or empty array still ends in onSuccess; a parse failure is reported through
        // onError.
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject object = new JSONObject();
            try {
                // If the first element cannot be read, the empty JSONObject built above is kept
                // and passed to parse instead.
                object = (JSONObject) jsonArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                content.message = ProfileRequests.parse(object);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(e.getMessage());
                return;
            }
        }

        Bundle result = new Bundle();
        result.putParcelable("com.meldevo.facebookapi.EXTRA", content);
        callback.onSuccess(result);
    }
}
