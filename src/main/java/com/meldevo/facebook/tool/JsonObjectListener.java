package com.meldevo.facebook.tool;

import org.json.JSONObject;

/**
 * Told the outcome of a request answered with a JSON object.
 */
interface JsonObjectListener {
    void onComplete(JSONObject response);

    void onError(String error);
}
