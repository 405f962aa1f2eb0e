package com.meldevo.facebook.tool;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.meldevo.facebook.api.Bubble;

import org.json.JSONObject;

/**
 * Photo upload requests.
 */
final class PhotoRequests {

    private PhotoRequests() {
    }

    /**
     * Posts params (the photo under "source") to path; success hands back the uploaded image.
     */
    static void post(Bubble runner, String path, final Bundle params, final BitmapListener listener) {
        runner.request(path, params, "POST", new RequestAdapter() {
            @Override
            void onResponse(JSONObject response) {
                byte[] data = params.getByteArray("source");
                listener.onComplete(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
            }

            @Override
            void onFailure(String error) {
                listener.onError(error);
            }
        }, null);
    }
}
