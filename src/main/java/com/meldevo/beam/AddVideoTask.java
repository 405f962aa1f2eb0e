/*
 * Posted to the UI thread by AddVideoTimerTask; logs the step, then calls addVideo on that timer
 * task's activity.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class AddVideoTask extends SafeRunnable {

	final AddVideoTimerTask timerTask;

	AddVideoTask(AddVideoTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public void doRun() {

		Log.log("VideoShareActivity:ACTION_ACCEPT_AND_SHARE : addVideo");

		timerTask.activity.addVideo();
	}
}
