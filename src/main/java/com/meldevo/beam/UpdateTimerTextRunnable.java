/*
 * Shows the call timer's characters from the timer's start index: five characters from index 3
 * under an hour, all eight from index 0 after that.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class UpdateTimerTextRunnable extends SafeRunnable{
	final DialerInCallActivity activity;
	final char[] chars;
	UpdateTimerTextRunnable(DialerInCallActivity activity, char[] chars) {
		this.activity = activity;
		this.chars = chars;
	}
	@Override
	public void doRun() {
		int startIndex = activity.callTimerTask.getStartIndex();
		activity.callDuration.setText(this.chars, startIndex,	activity.callTimerTask.getRemainingStartIndex(startIndex));
	}
}
