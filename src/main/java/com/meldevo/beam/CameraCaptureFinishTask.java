/*
 * Finishes the capture activity through the listener's reference unless it is already finishing,
 * so repeated idle events cause no second finish.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class CameraCaptureFinishTask extends SafeRunnable
{
    final CameraCaptureCallStateListener listener;

    CameraCaptureFinishTask(CameraCaptureCallStateListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void doRun()
    {
        if (!listener.activity.isFinishing()) {
            listener.activity.finish();
        }
    }
}
