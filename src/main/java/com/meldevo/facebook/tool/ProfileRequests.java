package com.meldevo.facebook.tool;

import android.os.Bundle;

import com.meldevo.facebook.api.Bubble;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status message requests: post a message to the user's feed, fetch the feed.
 */
final class ProfileRequests {

    private ProfileRequests() {
    }

    static void post(Bubble runner, String message, final JsonObjectListener listener) {
        Bundle params = new Bundle();
        params.putString("message", message);
        runner.request("me/feed", params, "POST", new RequestAdapter() {
            @Override
            void onResponse(JSONObject response) {
                listener.onComplete(response);
            }

            @Override
            void onFailure(String error) {
                listener.onError(error);
            }
        }, null);
    }

    static void fetch(Bubble runner, final JsonArrayListener listener) {
        runner.request("me/feed", new Bundle(), "GET", new RequestAdapter() {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                listener.onComplete(response.getJSONArray("data"));
            }

            @Override
            void onFailure(String error) {
                listener.onError(error);
            }
        }, null);
    }

    /**
     * @return the message of one feed entry
     */
    static String parse(JSONObject entry) throws JSONException {
        return entry.getString("message");
    }
}
