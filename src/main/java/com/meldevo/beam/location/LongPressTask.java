/*
 * Posted to the UI thread after a long press; when it runs, it drops the marker at the
 * controller's currentPoint as that field stands at that moment.
 */
package com.meldevo.beam.location;

import com.meldevo.utils.SafeRunnable;

class LongPressTask extends SafeRunnable {
	final MapGestureListener gestureListener;

	LongPressTask(MapGestureListener gestureListener) {
		this.gestureListener = gestureListener;
	}

	@Override
	public void doRun() {
		gestureListener.controller.showMarkerAt(gestureListener.controller.currentPoint.getLatitudeE6(), gestureListener.controller.currentPoint.getLongitudeE6());
	}
}
