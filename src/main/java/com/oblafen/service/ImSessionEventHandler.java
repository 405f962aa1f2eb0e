/*
 * Forwards two IM session events as broadcasts through bridge. A session that closes sends
 * GROUP_IM_SESSION_ENDED with its id, and a new incoming chat session sends INCOMING_IM_SESSION
 * with its id and a group flag. The message, participant and delivery callbacks are empty.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.im.IMParticipant;
import oblafen.im.SessionListener;

class ImSessionEventHandler implements SessionListener {

    final IntentNotificationHandler bridge;

    ImSessionEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onSessionStateChanged(String sessionId, boolean closed, int errorCode) {
        // Only closing is reported; errorCode is ignored, and state changes that leave the session
        // open send nothing.
        if (closed) {
            Intent intent = new Intent();
            intent.setAction("com.oblafen.service.im.GROUP_IM_SESSION_ENDED");
            intent.putExtra("session_id", sessionId);
            bridge.broadcastIntent(intent);
        }
    }

    @Override
    public void onInstantMessageSuccessful(String msgManagerCookie, String imdnId) {

    }

    @Override
    public void onInstantMessageFailed(String msgManagerCookie, String contactUri, int errorCode, String errorReason) {

    }

    @Override
    public void onInstantMessageReceived(String address, boolean isReply, String contributionId, String mediaType, byte[] data,
            String msgContributionId) {
    }

    @Override
    public void onParticipantsUpdate(String sessionId, IMParticipant[] participants) {

    }

    @Override
    public void onIncomingChatSession(String sessionId, boolean isGroupChat) {
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.im.INCOMING_IM_SESSION");
        intent.putExtra("session_id", sessionId);
        intent.putExtra("is_group_chat", isGroupChat);
        bridge.broadcastIntent(intent);
    }
}
