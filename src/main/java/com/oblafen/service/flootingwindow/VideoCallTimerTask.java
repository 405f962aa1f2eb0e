/*
 * Updates the call duration on each timer tick. Exceptions are caught because an uncaught one
 * would end the java.util.Timer thread and every later tick.
 */
package com.oblafen.service.flootingwindow;

import java.util.TimerTask;

class VideoCallTimerTask extends TimerTask
{
    final VideoCallActivity videoCall;

    VideoCallTimerTask(VideoCallActivity videoCall)
    {
        this.videoCall = videoCall;
    }

    public void run()
    {
        try
        {
            this.videoCall.updateCallDuration();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
