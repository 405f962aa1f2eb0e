/*
 * Session listener that closes the image sketch screen when the session with its id reports state
 * 4. Other sessions, other states and every received message, data block or file path are ignored.
 */
package com.meldevo.beam;

import oblafen.session.SessionServiceListener;

class SketchImageSessionListener implements SessionServiceListener
{
    final SketchImageActivity activity;

    SketchImageSessionListener(SketchImageActivity sketchImageActivity)
    {
        activity = sketchImageActivity;
    }

    @Override
    public void onSessionStateChanged(String sessionId, int state)
    {
        // equals is called on the incoming id, so it must be non-null. A null activity id never
        // matches.
        if (sessionId.equals(activity.sessionId))
        {
            if (state == 4)
            {
                activity.finish();
            }
        }
    }

    @Override
    public void onSessionReceived(String sessionId, String sender, String content)
    {
    }

    @Override
    public void onSessionDataReceived(String sessionId, String sender, byte[] data)
    {
    }

    @Override
    public void onSessionBigDataReceived(String sessionId, String sender, String path)
    {
    }
}
