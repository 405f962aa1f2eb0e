package com.meldevo.facebook.tool;

import com.meldevo.facebook.api.ApiException;
import com.meldevo.facebook.api.ApiRequestListener;
import com.meldevo.facebook.api.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Turns the raw answer of a request into a JSON object for onResponse, and every failure into
 * onFailure with its text.
 */
abstract class RequestAdapter implements ApiRequestListener {

    abstract void onResponse(JSONObject response) throws JSONException;

    abstract void onFailure(String error);

    @Override
    public void onComplete(String response, Object state) {
        try {
            onResponse(JsonUtils.parseJson(response));
        } catch (JSONException e) {
            onFailure(e.toString());
        } catch (ApiException e) {
            onFailure(e.getMessage());
        }
    }

    @Override
    public void onIOError(IOException e, Object state) {
        onFailure(e.toString());
    }

    @Override
    public void onFileNotFound(FileNotFoundException e, Object state) {
        onFailure(e.toString());
    }

    @Override
    public void onMalformedUrl(MalformedURLException e, Object state) {
        onFailure(e.toString());
    }

    @Override
    public void onFacebookError(ApiException e, Object state) {
        onFailure(e.getMessage());
    }
}
