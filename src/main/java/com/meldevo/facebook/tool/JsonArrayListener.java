package com.meldevo.facebook.tool;

import org.json.JSONArray;

/**
 * Told the outcome of a request answered with a list.
 */
interface JsonArrayListener {
    void onComplete(JSONArray response);

    void onError(String error);
}
