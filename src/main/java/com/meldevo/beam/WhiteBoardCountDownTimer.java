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
		// Uses the previous value in the formula. For example, 5000 ms left with recordedSeconds 0
		// yields 50.
		this.owner.recordedSeconds = (int)((millisUntilFinished - owner.recordedSeconds)/100L);
		this.owner.displayRecordTime(this.owner.recordedSeconds);
	}

	@Override
	public void onFinish() {
		// On finish the display is reset to 0 before recording stops.
		this.owner.displayRecordTime(0);
		this.owner.stopRecording();
	}
}
