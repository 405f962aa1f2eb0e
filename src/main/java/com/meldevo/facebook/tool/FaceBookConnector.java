/*
 * Exposes login, sign-out, profile and content fetches, and photo upload as callback-based
 * operations over one API client and its request runner. Each operation sends a request through
 * the runner, passing a small handler that finishes the caller's FaceBookCallback with onSuccess
 * or onError. The client and runner are static so that handlers such as LoginHandler can reach
 * them directly. Both exist only after the constructor has run, so getInstance must be called
 * first.
 */
package com.meldevo.facebook.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.R;
import com.meldevo.facebook.api.Bubble;

public class FaceBookConnector {

    static com.meldevo.facebook.api.FacebookClient facebook;
    private final com.meldevo.facebook.api.ApiRequestListener responseLogger;
	static Bubble asyncRunner;

    private static FaceBookConnector instance;
    final com.meldevo.facebook.api.ApiRequestListener noOpListener;
    final Context context;

    /**
     * Creates the shared connector on the first call and returns that same instance afterwards, so
     * any context passed in later calls is ignored.
     */
    public static FaceBookConnector getInstance(Context context) {
        if (instance == null) {
            instance = new FaceBookConnector(context);
        }
        return instance;
    }

    private FaceBookConnector(Context context) {
        responseLogger = new ResponseLogger(this);

        noOpListener = new NoOpListener(this);

        // Order matters here: the runner wraps the client just built, and the saved session is
        // restored into that client before any request is made.
        this.facebook = new com.meldevo.facebook.api.FacebookClient(context.getString(R.string.facebook_api_key));
        this.asyncRunner = new Bubble(facebook);

        SessionStore.restore(facebook, context);
        this.context = context;
    }

    public void logout() {
        facebook.logout(context, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebook.handleActivityResult(requestCode, resultCode, data);
    }

    public void fetchUser(FaceBookCallback callback) {
        ProfileRequests.post(asyncRunner, callback.content.message,
                new JsonResponseHandler(this, callback));
    }

    public void fetchFriends(FaceBookCallback callback) {
        ProfileRequests.fetch(asyncRunner, new ProfileFetchHandler(this, callback));
    }

    public void uploadPhoto(FaceBookCallback callback) {
        Bundle params = new Bundle();
        byte[] data = callback.content.imageData;
        params.putByteArray("source", data);

        // The image bytes are sent as the "source" parameter of a post to me/photos.
        PhotoRequests.post(asyncRunner, "me/photos", params,
                new PhotoUploadHandler(this, callback));
    }

    public void fetchContent(FaceBookCallback callback) {
        ContentRequests.fetchContent(asyncRunner, new
                ContentFetchHandler(this, callback));
    }

    public void signOut(final FaceBookCallback callback) {
        // Revoke the app's permissions before ending the session.
        revokePermissions();
        // Nothing waits on the revoke request, and NoOpListener drops its result, so the callback
        // reports only the logout outcome.
        asyncRunner.logout(context,
                new PermissionRevokeHandler(this, callback));
    }

    public boolean isLoggedIn() {
        return facebook.isSessionValid();
    }

    public void login(FaceBookCallback callback, final Activity activity) {
        // A session that is still valid skips the dialog and reports onSuccess(null) at once. In
        // that case the user lookup that LoginHandler starts after a login never runs.
        if (!facebook.isSessionValid() ) {
            String[] permissions = {"user_status",
                    "user_location", "user_photos", "publish_actions",
                    "publish_checkins", "publish_stream ", "user_online_presence","read_stream"};

            facebook.authorize(activity, permissions,
                    new LoginHandler(this, callback));
        } else {
            callback.onSuccess(null);
        }
    }

    private void revokePermissions() {
        Bundle bundle = new Bundle();
        bundle.putString("permission", "");
        asyncRunner.request("/me/permissions", bundle, "DELETE", noOpListener, null);
    }
}
