/*
 * Translates oblafen client lifecycle callbacks into broadcast intents sent through bridge. A
 * state change carries a readable state name, a sign-out is announced as RECONNECTING, and
 * end-user messages and confirmation requests are attached as Parcelable extras. A reconnection is
 * handed to the ConnectionMonitor singleton instead of being broadcast, and several callbacks do
 * nothing.
 */
package com.oblafen.service;

import android.content.Intent;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;

class ConnectionEventHandler implements OblafenClientListener {

    final IntentNotificationHandler bridge;

    ConnectionEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onStateChanged(int oblafenClientState) {
        // Unknown state ids map to null and then send no broadcast; 2 becomes "signed_in", while 7
        // is only logged.
        String state = stateName(oblafenClientState);

        Log.logDebug("IntentNotificationHandler: onConnectionStateChanged: state=", state);

        if (state != null) {
            Intent intent = new Intent();
            intent.setAction("com.oblafen.service.CONNECTION_STATE_CHANGED");
            intent.putExtra("state", state);
            bridge.broadcastIntent(intent);
        }
    }

    // Maps the client state id to its broadcast name, null for unknown states
    private String stateName(int aStateID) {
        String state;
        if (aStateID == 0) {
            state = "created";
        } else if (aStateID == 2) {
            state = "signed_in";
        } else if (aStateID == 4) {
            state = "signed_out";
        } else if (aStateID == 1) {
            state = "signing_in";
        } else if (aStateID == 3) {
            state = "signing_out";
        } else if (aStateID == 5) {
            state = "terminated";
        } else {
            state = null;
        }
        return state;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {

    }

    @Override
    public void onSignedIn() {

    }

    @Override
    public void onSignedOut() {
        Intent intent = new Intent();
        // Sign-out is announced with the RECONNECTING action; there is no separate sign-out action
        // here.
        intent.setAction("com.oblafen.service.RECONNECTING");
        bridge.broadcastIntent(intent);
    }

    @Override
    public void onConnectionLost() {
       
    }

    @Override
    public void onMessageReceived(EndUserMessage userMessage) {
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.END_USER_MESSAGE");
        // The cast requires the EndUserMessage instance to implement Parcelable; otherwise a
        // ClassCastException is thrown before anything is sent.
        intent.putExtra("message", (Parcelable) userMessage);
        bridge.broadcastIntent(intent);
    }

    @Override
    public void onFailureDetails(int errorCode, String errorMsg, String errorReason) {

    }

    @Override
    public void onReconnected() {
        ConnectionMonitor monitor = ConnectionMonitor.getInstance();
        // When getInstance returns no monitor, the reconnect event is dropped without a broadcast.
        if (monitor != null) {
            monitor.handleReconnected();
        }
    }

    @Override
    public void onUserAction(int actionCode) {
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.ASYNC_ERROR");
        // actionCode is forwarded unchanged under the error_code key.
        intent.putExtra("error_code", actionCode);
        bridge.broadcastIntent(intent);
    }

    @Override
    public void onConfirmationRequest(EndUserConfirmation confirmation) {
        Intent intent = new Intent();
        // Confirmation requests use their own action string, distinct from END_USER_MESSAGE, so
        // receivers can tell the two apart; the same Parcelable cast applies.
        intent.setAction("com.oblafen.service.END_USER_MESSAGE1.2");
        intent.putExtra("message", (Parcelable) confirmation);
        bridge.broadcastIntent(intent);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        
    }
}
