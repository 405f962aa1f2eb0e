/*
 * Drives the recording countdown: each tick stores the remaining time in tenths of a second on the
 * activity and shows it, and the end shows zero and finishes recording.
 */
package com.meldevo.beam;

import android.os.CountDownTimer;

/**
 * Updates the recording timer view of {@link AudioRecorderActivity} while counting down.
 */
class AudioRecorderCountdownTimer extends CountDownTimer {
	
	final AudioRecorderActivity activity;
	
	AudioRecorderCountdownTimer(final AudioRecorderActivity activity,
			final long duration, 
			final long interval) {

		super(duration, interval);
		
		this.activity = activity;
	}
	
	@Override
	public void onTick(final long message) {

		// Remaining milliseconds become tenths of a second, e.g. 4350 ms gives 43.
		this.activity.recordedTicks = (int) (message / 100L);
		
		this.activity.updateCounter(this.activity.recordedTicks);
	}
	
	@Override
	public void onFinish() {

		this.activity.updateCounter(0);
		this.activity.finishRecording(true);
	}
}
