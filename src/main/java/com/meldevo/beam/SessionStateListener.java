/*
 * Session listener for the in-call screen. It calls scheduleHide on every state change and
 * whenever data or big data arrives. Plain messages delivered to onSessionReceived are ignored.
 */
package com.meldevo.beam;

import oblafen.session.SessionServiceListener;

class SessionStateListener implements SessionServiceListener {
    final EnrichedIncallActivity activity;
    SessionStateListener(EnrichedIncallActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSessionStateChanged(String remoteUri, int newState) {
        activity.scheduleHide();
    }
    @Override
    public void onSessionReceived(String from, String body, String guid) {
    }
    @Override
    public void onSessionDataReceived(String from, String guid, byte[] data) {
        activity.scheduleHide();
    }
    @Override
    public void onSessionBigDataReceived(String from, String guid, String path) {
        activity.scheduleHide();
    }
}
