package com.meldevo.emoji;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

/**
 * Checks health again when it runs; if health dropped after posting, the indicator stays visible.
 */
class HideQualityIconTask extends SafeRunnable {
	final VideoCallHandler owner;

	HideQualityIconTask(VideoCallHandler owner) {
		this.owner = owner;
	}

	@Override
	public void doRun() {
		try {
			if (owner.session != null
					&& owner.session.getCallHealth() == 1) {
				owner.qualityLayout.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
