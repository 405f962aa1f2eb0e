/*
 * Sets the whiteboard's base drawing colour to the draw_color_blue resource, reaching the activity
 * through the InteractiveUiThreadRunnable that creates it and posts it to the UI thread.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class InteractiveColorRunnable  extends SafeRunnable {
	final InteractiveUiThreadRunnable parent;

	InteractiveColorRunnable(InteractiveUiThreadRunnable parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void doRun() {
		this.parent.activity.whiteBoardView
		.setBaseColor(this.parent.activity.getResources().getColor(R.color.draw_color_blue));
	}
}
