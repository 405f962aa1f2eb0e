package com.meldevo.portal.android.views;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * WindowOrientationListener is a helper class for monitoring the accelerometer and generating
 * window orientation suggestions.
 * You should extend this class and override onOrientationChanged() to be notified of the
 * suggested rotation in degrees.
 * Call enable() to enable the listener.  Call disable() to disable the listener.
 * Be sure to call release() when done.
 */
public abstract class WindowOrientationListener {

	private static final String TAG = "WindowOrientationListener";

	private SensorManager    sensorManager;
	private boolean          enabled             = false;
	private Sensor           sensor;
	private int              sensorDelay;
	private WindowOrientationListener$SensorEventListenerImpl   sensorListener;

	/**
	 * Creates a new WindowOrientationListener.
	 */
	private WindowOrientationListener (Context context, int rate) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorDelay = rate;
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Without an accelerometer, sensorListener stays null, and enable and disable only log.
		if (sensor != null) {
			// Create listener only if sensors do exist
			sensorListener = new WindowOrientationListener$SensorEventListenerImpl(this);
		}
	}

	/**
	 * Creates a new WindowOrientationListener.
	 *
	 * @param context   The context for the listener.
	 *
	 */
	public WindowOrientationListener (Context context) {
		this(context, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Enables the WindowOrientationListener so it will monitor the sensor and call
	 * onOrientationChanged() when the device orientation changes.
	 */
	public void enable() {
		if (sensor == null) {
			Log.w(TAG, "Cannot detect sensors. Not enabled");
		} else {
			// The enabled flag keeps registration balanced; a repeated enable or disable does
			// nothing.
			if (enabled == false) {
				sensorManager.registerListener(sensorListener, sensor, sensorDelay);
				enabled = true;
			}
		}
	}

	/**
	 * Free-up resources used by the listener
	 */
	public void release() {
		Log.w(TAG, "release");
		// Unregisters while the listener is still referenced, before dropping it.
		disable();
		sensorListener = null;
	}

	/**
	 * Disables the WindowOrientationListener.
	 */
	public void disable() {
		if (sensor == null) {
			Log.w(TAG, "Cannot detect sensors. Invalid disable");
		} else {
			if (enabled == true) {
				sensorManager.unregisterListener(sensorListener);
				enabled = false;
			}
		}
	}

	/** Called with the suggested rotation in degrees (0, 90, 180 or 270) */
	public abstract void onOrientationChanged(int rotation);

	/**
	 * Switches the sensor listener to its flipped transition tables. Does nothing without a sensor
	 * or after release().
	 */
	public void setLocked(boolean b) {
		if (sensorListener != null) {
			sensorListener.setFlipped(b);
		}
	}
}
