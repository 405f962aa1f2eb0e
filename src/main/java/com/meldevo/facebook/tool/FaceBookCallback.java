package com.meldevo.facebook.tool;

import android.os.Bundle;

/**
 * Told the outcome of a FaceBookConnector request. content carries what the request sends (a
 * message, a photo) and may be null for requests that only fetch. A fetched result arrives in the
 * Bundle under "com.meldevo.facebookapi.EXTRA".
 */
public abstract class FaceBookCallback {

    public final FaceBookContent content;

    public FaceBookCallback(FaceBookContent content) {
        this.content = content;
    }

    public abstract void onSuccess(Bundle values);

    public abstract void onError(String error);
}
