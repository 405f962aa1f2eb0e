/*
 * Attaches the given MMtelSession to the video call through the static attachSession, holding both
 * the activity and the session strongly until it runs.
 */
package com.oblafen.service.flootingwindow;

import oblafen.mmtel.MMtelSession;

class SessionAttachTask extends com.meldevo.utils.SafeRunnable
{
    final MMtelSession session;
    final VideoCallActivity videoCall;

    SessionAttachTask(VideoCallActivity videoCall, MMtelSession session)
    {
        this.videoCall = videoCall;
        this.session = session;
    }

    public void doRun()
    {
        VideoCallActivity.attachSession(this.videoCall, this.session);
    }
}
