/*
 * Timer task the drag listener runs every 400 ms after its first touch; once more than 500 ms pass
 * without a touch after a handled drag, it reports onDragStateChanged(false) on the timer thread.
 */
package com.meldevo.utils;

import java.util.TimerTask;

class TouchIdleTask extends TimerTask {
	final  DraggableTouchListener owner;
	

	TouchIdleTask(DraggableTouchListener owner) {
		super();
		this.owner = owner;
	}


	public void run() {
		try {
			// touchHandled is not cleared here, so while the view stays idle the false report
			// repeats on every tick.
			if (500L < (System.currentTimeMillis() - owner.lastTouchTime)
			&& owner.listener != null
					&& owner.touchHandled) {
				owner.listener.onDragStateChanged(false);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
};
