// Stand-in for the GCM client library's GCMBaseIntentService (Google Cloud Messaging push), a push
// service that can't be had here: turns the push intents its receiver passes on into the
// callbacks of the application's service (message, registered, unregistered, error). Called
// members only.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
    }

    /** A push message arrived. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Registration or unregistration failed. */
    protected abstract void onError(Context context, String errorId);

    /** The device was registered under registrationId. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The device was unregistered. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** A recoverable error; true lets the library retry. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(EXTRA_ERROR);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            }
            else if (unregistered != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, old);
            }
            else if (error != null) {
                // Nothing here retries a registration, so every error is final.
                onError(context, error);
            }
        }
        else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
