/*
 * When the timer fires, posts an AddVideoTask so the activity's addVideo runs on the UI thread.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class AddVideoTimerTask extends TimerTask {

	final VideoShareActivity activity;

	AddVideoTimerTask(VideoShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new AddVideoTask(this));

	}
}
