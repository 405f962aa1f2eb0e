/*
 * Resets the recorder screen, reached through the stop runnable's activity, to a freshly prepared
 * state. It re-prepares audio from the stored output path, rewinds and disables the seek bar, then
 * sets state 2 and refreshes.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class AudioRecorderResetTask extends SafeRunnable
{
    final AudioRecorderStopRunnable activity;

    AudioRecorderResetTask(
            AudioRecorderStopRunnable audioRecorderStopTask)
    {
        super();
        activity = audioRecorderStopTask;
    }

    @Override
    public void doRun()
    {
        activity.activity.prepareAudio(activity.activity.outputFilePath);
        activity.activity.seekBar.setProgress(0);
        activity.activity.seekBar.setEnabled(false);
        // State is assigned before refreshState, so the refresh runs with state already at 2.
        activity.activity.state = 2;
        activity.activity.refreshState();
    }
}
