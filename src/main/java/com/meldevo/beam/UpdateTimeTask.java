/*
 * Ticks once a second while recording, reposting itself on the fragment's handler. Each tick
 * updates the progress bar and elapsed-time text from startTime, and stops the recording once
 * maxDuration is reached. A tick ends silently if the activity, view or recorder is gone.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class UpdateTimeTask extends SafeRunnable {
	final VideoRecorderFragment fragment;

	UpdateTimeTask(VideoRecorderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void doRun() {

		Activity activity = fragment.getActivity();
		if (activity != null) {
			View parent = fragment.getView();

			if (parent != null && !activity.isFinishing() && (fragment.recorder != null)) {
				long startTime = fragment.startTime;
				long now = System.currentTimeMillis();
				long delta = now - startTime;

				// Percent of maxDuration elapsed, e.g. 5000 ms of 20000 gives 25, and the bar is
				// set one higher, to 26.
				int progress = (int) (delta * 1f / fragment.maxDuration * 100);
				Log.log("VideoRecorderActivity: updateTimeTask: ", progress," millis = ", delta);
				((ProgressBar) parent.findViewById(R.id.progress_horizontal)).setProgress(progress + 1);

				int max = fragment.maxDuration;
				if (max > 0) {
					fragment.timeText.setText(VideoRecorderFragment.formatTime(delta) + " / "
					        + VideoRecorderFragment.formatTime(max));
				} else {
					fragment.timeText.setText(VideoRecorderFragment.formatTime(delta));
				}

				// A max of zero or less means no limit, so the tick keeps reposting.
				if (delta >= max && max > 0) {
					fragment.stopRecording();
				} else {
					fragment.handler.postDelayed(this, 1000);
				}
			}
		}

	}
}
