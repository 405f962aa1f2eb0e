/*
 * Performs at most one requested call action per run. The flags are checked in the order mute,
 * speaker, keypad, hold, end call, and only the first one set acts. The flags aren't cleared here.
 */
package com.oblafen.service.flootingwindow;

class PendingActionRunner extends com.meldevo.utils.SafeRunnable
{
    final VideoCallActivity videoCall;

    PendingActionRunner(VideoCallActivity videoCall)
    {
        this.videoCall = videoCall;
    }

    public void doRun()
    {
        if (this.videoCall.muteRequested)
        {
            this.videoCall.toggleMute();
            return;
        }

        if (this.videoCall.speakerRequested)
        {
            this.videoCall.toggleSpeaker();
            return;
        }
        if (this.videoCall.keypadRequested)
        {
            this.videoCall.toggleKeypad();
            return;

        }
        if (this.videoCall.holdRequested)
        {
            this.videoCall.toggleHold();
            return;

        }

        if (this.videoCall.endCallRequested){
            this.videoCall.endCall();
            return;
        }
    }
}
