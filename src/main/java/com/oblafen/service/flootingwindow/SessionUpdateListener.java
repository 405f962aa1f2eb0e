package com.oblafen.service.flootingwindow;

import oblafen.session.SessionServiceListener;

/**
 * Schedules a window update for big data, data and state changes of any session. Parameters are
 * never inspected, and onSessionReceived does nothing.
 */
class SessionUpdateListener implements SessionServiceListener
{
    final FloatingIncallEnrichedWindow window;

    SessionUpdateListener(FloatingIncallEnrichedWindow paramFloatingIncallEnrichedWindow)
    {
        this.window = paramFloatingIncallEnrichedWindow;
    }

    public void onSessionBigDataReceived(String paramString1, String paramString2, String paramString3)
    {
        this.window.scheduleUpdate();
    }

    public void onSessionDataReceived(String paramString1, String paramString2, byte[] paramArrayOfByte)
    {
        this.window.scheduleUpdate();
    }

    public void onSessionReceived(String paramString1, String paramString2, String paramString3)
    {
    }

    public void onSessionStateChanged(String paramString, int paramInt)
    {
        this.window.scheduleUpdate();
    }
}
