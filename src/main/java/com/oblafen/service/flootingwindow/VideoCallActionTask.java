/*
 * Performs at most one call action per run. An active call duration takes precedence and only
 * updates the duration. Otherwise the first set flag of speaker, keypad, hold, end call and
 * transfer is acted on. Unlike PendingActionRunner, it has no mute check and adds transfer.
 */
package com.oblafen.service.flootingwindow;

class VideoCallActionTask extends com.meldevo.utils.SafeRunnable
{
    final VideoCallActivity videoCall;

    VideoCallActionTask(VideoCallActivity videoCall)
    {
        this.videoCall = videoCall;
    }

    public void doRun()
    {
        if (this.videoCall.callDurationActive)
        {
            this.videoCall.updateCallDuration();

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

        if (this.videoCall.endCallRequested)
        {
            this.videoCall.endCall();
            return;
        }

        if (this.videoCall.transferRequested)
        {
            this.videoCall.transferCall();
            return;
        }

    }
}
