/*
 * Delayed runnable that hides the quality layout only if the session still reports fine health
 * when it runs. Any error thrown while checking is printed and dropped.
 */
package com.meldevo.emoji;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

import oblafen.mmtel.MMtelSession;

class HideQualityIconTask extends SafeRunnable {
	final VideoCallHandler owner;

	HideQualityIconTask(VideoCallHandler owner) {
		this.owner = owner;
	}

	@Override
	public void doRun() {
		try {
			if (owner.session != null
					&& owner.session.getCallHealth() == MMtelSession.CALL_HEALTH_FINE) {
				owner.qualityLayout.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
