package com.oblafen.service.flootingwindow;

import oblafen.mmtel.MMtelSession;

/**
 * Attaches the session through the static attachSession when run, not when constructed.
 */
class SessionAttachTask extends com.meldevo.utils.SafeRunnable
{
    final MMtelSession session;
    final VideoCallActivity videoCall;

    SessionAttachTask(VideoCallActivity paramVideoCallActivity, MMtelSession paramMMtelSession)
    {
        this.videoCall = paramVideoCallActivity;
        this.session = paramMMtelSession;
    }

    public void doRun()
    {
        VideoCallActivity.attachSession(this.videoCall, this.session);
    }
}
