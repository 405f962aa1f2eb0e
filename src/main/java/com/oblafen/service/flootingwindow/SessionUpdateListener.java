/*
 * Forwards session events to the in-call window. Data, large data and state changes each call
 * scheduleUpdate, ignoring their arguments; a newly received session is ignored.
 */
package com.oblafen.service.flootingwindow;

import oblafen.session.SessionServiceListener;

class SessionUpdateListener implements SessionServiceListener
{
    final FloatingIncallEnrichedWindow window;

    SessionUpdateListener(FloatingIncallEnrichedWindow window)
    {
        this.window = window;
    }

    public void onSessionBigDataReceived(String sessionId, String from, String path)
    {
        this.window.scheduleUpdate();
    }

    public void onSessionDataReceived(String sessionId, String from, byte[] data)
    {
        this.window.scheduleUpdate();
    }

    public void onSessionReceived(String sessionId, String serviceId, String from)
    {
    }

    public void onSessionStateChanged(String sessionId, int state)
    {
        this.window.scheduleUpdate();
    }
}
