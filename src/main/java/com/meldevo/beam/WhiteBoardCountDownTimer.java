package com.meldevo.beam;

import android.os.CountDownTimer;

class WhiteBoardCountDownTimer extends CountDownTimer{
	final AudioRecorderDialog owner;
	WhiteBoardCountDownTimer(AudioRecorderDialog owner,long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner=owner;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Converts the remaining time to tenths of a second, the unit displayRecordTime takes. For
		// example, 5000 ms left yields 50.
		this.owner.recordedSeconds = (int)(millisUntilFinished/100L);
		this.owner.displayRecordTime(this.owner.recordedSeconds);
	}

	@Override
	public void onFinish() {
		// On finish the display is reset to 0 before recording stops.
		this.owner.displayRecordTime(0);
		this.owner.stopRecording();
	}
}
