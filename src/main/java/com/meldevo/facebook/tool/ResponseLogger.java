/*
 * Logs a response body and checks that it parses as JSON with a "src" field. It logs a warning
 * when parsing fails or the parser raises an ApiException. The four failure callbacks do nothing.
 * FaceBookConnector creates one and keeps it in responseLogger.
 */
package com.meldevo.facebook.tool;

import com.meldevo.facebook.api.ApiException;
import com.meldevo.facebook.api.JsonUtils;
import com.meldevo.utils.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

 class ResponseLogger implements com.meldevo.facebook.api.ApiRequestListener {
    final FaceBookConnector connector;

    ResponseLogger(FaceBookConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onComplete(String response, Object state) {
        try {
            // A null response makes toString throw a NullPointerException, which neither catch
            // block handles.
            Log.log("Facebook-Example", "Response: " + response.toString());

            // Parsed only to report malformed responses; the value is not used.
            JsonUtils.parseJson(response).getString("src");

        } catch (JSONException e) {
            // A missing "src" key also lands here, because getString throws JSONException when the
            // key is absent.
            android.util.Log.w("Facebook-Example", "JSON Error in response");
        } catch (ApiException e) {
            android.util.Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
        }
    }

    /**
     * Transport failures are dropped without any log entry.
     */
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
