package com.meldevo.facebook.tool;

import android.os.Bundle;
import android.util.Base64;

import com.meldevo.facebook.api.Bubble;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests that fetch the user's own content: the user id, the latest photo.
 */
final class ContentRequests {

    private ContentRequests() {
    }

    static void fetchUser(Bubble runner, final ContentListener listener) {
        runner.request("me", new Bundle(), "GET", new RequestAdapter() {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                FaceBookContent content = new FaceBookContent();
                content.id = response.getString("id");
                listener.onContentReceived(content);
            }

            @Override
            void onFailure(String error) {
                listener.onContentError(error);
            }
        }, null);
    }

    /**
     * Fetches the latest photo; no photo is an error.
     */
    static void fetchContent(Bubble runner, final ContentListener listener) {
        runner.request("me/photos", new Bundle(), "GET", new RequestAdapter() {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                JSONArray data = response.getJSONArray("data");
                if (data.length() == 0) {
                    listener.onContentError("no photo");
                    return;
                }
                JSONObject photo = data.getJSONObject(0);
                FaceBookContent content = new FaceBookContent();
                content.id = photo.getString("id");
                content.imageData = Base64.decode(photo.getString("source"), Base64.DEFAULT);
                listener.onContentReceived(content);
            }

            @Override
            void onFailure(String error) {
                listener.onContentError(error);
            }
        }, null);
    }
}
