/*
 * Broadcasts incoming instant messages, one specific kind of send failure and voicemail indicator
 * counts through bridge. Each callback builds at most one intent from its own arguments, and
 * sessionId and serviceHeaders of incoming messages are not forwarded.
 */
package com.oblafen.service;

import android.content.Intent;

import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.im.InstantMessageListener;

class InstantMessageEventHandler implements InstantMessageListener {

    final IntentNotificationHandler bridge;

    InstantMessageEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onInstantMessageReceived(String sessionId, String from, String displayName, byte[] messageBody, String contentType,
            Map serviceHeaders) {
        Log.logDebug("IntentNoficationHandler: onInstantMessageReceived: contentType=", contentType);
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.im.INCOMING_IM_MESSAGE");
        // The intent's MIME type comes from bridge.stripAfterSemicolon(contentType), while the
        // untouched contentType still goes into the content_type extra; receivers whose filters
        // declare a data type are matched against this MIME type.
        intent.setType(bridge.stripAfterSemicolon(contentType));
        intent.putExtra("remote_uri", from);
        intent.putExtra("content_type", contentType);
        // Body and display name are attached only when non-null, so both extras are optional for
        // receivers.
        if (messageBody != null) {
            intent.putExtra("data", messageBody);
        }
        if (displayName != null) {
            intent.putExtra("display_name", displayName);
        }
        bridge.broadcastIntent(intent);
    }

    @Override
    public void onInstantMessageSentConfirmation(String sessionId, boolean accepted, int errorCode, String errorReason) {
        // Only a rejected send with error code -10 is reported, and other failures and accepted
        // sends are dropped; the sessionId is sent as messageId.
        if ( !accepted && errorCode == -10 ){
            Intent intent = new Intent();
            intent.setAction("com.oblafen.service.im.ACTION_OUTGOING_IM_FAILED");
            intent.putExtra("errorCode", errorCode);
            intent.putExtra("messageId", sessionId);
            bridge.broadcastIntent(intent);
        }
    }

    @Override
    public void onPendingVoicemailIndicator(int numberOfPendingMessages, String summary) {
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.im.INCOMING_VOICEMAIL_INDICATOR");
        // Count and summary are passed on as given, even when the count is zero or the summary is
        // null.
        intent.putExtra("count", numberOfPendingMessages);
        intent.putExtra("info", summary);
        bridge.broadcastIntent(intent);
    }
}
