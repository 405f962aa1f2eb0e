/*
 * Shows the voice session's debug stats in the activity's debug view; without a session the view
 * is still made visible, with empty text.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;

class DebugStatsTask extends com.meldevo.utils.SafeRunnable
{
    final VideoCallActivity videoCall;

    DebugStatsTask(VideoCallActivity videoCall)
    {
        this.videoCall = videoCall;
    }

    public void doRun()
    {
        String statsValue = (this.videoCall.voiceSession == null) ? "" : this.videoCall.voiceSession.getDebugStats();
        this.videoCall.debugStatsView.setText(statsValue);
        this.videoCall.debugStatsView.setVisibility(View.VISIBLE);
    }
}
