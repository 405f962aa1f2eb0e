/*
 * Stops the activity's recorder, then hands the reset step to the UI thread.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class AudioRecorderStopRunnable extends SafeRunnable
{
	final AudioRecorderActivity activity;

	AudioRecorderStopRunnable(AudioRecorderActivity activity)
	{
		this.activity = activity;
	}

	public void doRun()
	{
		activity.stopRecorder();

		// Queued only after stopRecorder has returned.
		activity.runOnUiThread(new AudioRecorderResetTask(this));
	}
}
