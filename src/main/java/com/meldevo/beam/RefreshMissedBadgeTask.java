package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class RefreshMissedBadgeTask extends SafeRunnable {
	final CallLogHistoryActivity activity;

	RefreshMissedBadgeTask(CallLogHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		// Any exception, such as from a missing badge view, is printed and swallowed.
		try {
			TextView badge = (TextView)activity.findViewById(R.id.missed_calls_badge);
			int missedCallCount = activity.getHistoryCount();
			Log.log("KeypadActivity: refreshBadges: missedCallCount", Integer.valueOf(missedCallCount));
			if (missedCallCount > 0) {
				badge.setText(String.valueOf(missedCallCount));
				badge.setVisibility(View.VISIBLE);
			} else {
				badge.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
