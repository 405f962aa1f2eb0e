/*
 * Announces each received whiteboard session as an INCOMING_WB_SESSION broadcast through bridge,
 * copying the session id and the remote party's URI and display name into extras.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardSession;

/**
 * Handles Whiteboard service events
 */
class WhiteboardEventHandler implements WhiteboardListener {

    final IntentNotificationHandler bridge;

    WhiteboardEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onWhiteboardSessionReceived(WhiteboardSession session) {
        Intent intent = new Intent();
        intent.setAction("com.oblafen.service.whiteboard.INCOMING_WB_SESSION");
        // session must be non-null because its getters are called directly; each value is copied
        // as returned, including null.
        intent.putExtra("session_id", session.getSessionId());
        intent.putExtra("remote_uri", session.getRemoteUri());
        intent.putExtra("remote_display_name", session.getRemoteDisplayName());
        bridge.broadcastIntent(intent);
    }

}
