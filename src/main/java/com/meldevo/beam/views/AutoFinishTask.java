/*
 * Finishes the activity it was built with whenever doRun is invoked through its SafeRunnable base.
 */
package com.meldevo.beam.views;

import android.app.Activity;

import com.meldevo.utils.SafeRunnable;

public class AutoFinishTask extends SafeRunnable {

	private final Activity activity;
	
	public AutoFinishTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		activity.finish();
	}

}
