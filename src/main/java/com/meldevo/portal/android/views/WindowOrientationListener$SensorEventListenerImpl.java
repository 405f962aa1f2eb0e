package com.meldevo.portal.android.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.lang.ref.WeakReference;

/**
 * Turns accelerometer readings into rotation suggestions for a WindowOrientationListener.
 */
class WindowOrientationListener$SensorEventListenerImpl implements SensorEventListener {
	private static final int     _DATA_X            = 0;
	private static final int     _DATA_Y            = 1;
	private static final int     _DATA_Z            = 2;

	// Rotation code for each orientation index
	private static final int[]     rotationOrder    = { 0, 1, 3, 2 };
	/**
	 * Maps orientation index to rotation code; index 2 is code 3 (270°) and index 3 is code 2
	 * (180°).
	 */
	private static final int[]     altRotationOrder = { 0, 1, 3, 2 };

	// For each current orientation: heading ranges (degrees) that lead to another orientation
	private static final int[][][] angleRanges            = { { { 60, 180 }, { 180, 300 } },
			{ { 0, 30 }, { 195, 315 }, { 315, 360 } },
			{ { 0, 45 }, { 45, 165 }, { 330, 360 } },
			{ { 0, 45 }, { 45, 135 }, { 135, 225 }, { 225, 315 }, { 315, 360 } } };

	// Target orientation for each range in angleRanges
	private static final int[][]   rotationTransitions    = { { 1, 2 }, { 0, 2, 0 }, { 0, 1, 0 }, { 0, 1, 0, 2, 0 } };

	// Ranges used while flipped
	private static final int[][][] flippedAngleRanges     = { { { 60, 165 }, { 165, 195 }, { 195, 300 } },
			{ { 0, 30 }, { 165, 195 }, { 195, 315 }, { 315, 360 } },
			{ { 0, 45 }, { 45, 165 }, { 165, 195 }, { 330, 360 } },
			{ { 0, 45 }, { 45, 135 }, { 225, 315 }, { 315, 360 } } };

	// Target orientation for each range in flippedAngleRanges
	private static final int[][]   flippedRotationTransitions = { { 1, 3, 2 }, { 0, 3, 2, 0 }, { 0, 1, 3, 0 }, { 0, 1, 2, 0 } };

	// Largest tilt (degrees) accepted for each target orientation
	private static final int[]     maxPitch = { 75, 65, 65, 40 };

	// Weights given to a new sample by the smoothing filters
	private static final float     filterNormal = filterFactor (100),
			filterSmooth = filterFactor (500),
			filterStrong = filterFactor (2000);

	private boolean            flipped                           = false;
	// Orientation index currently suggested
	private int            clampedOrientation               = 0;
	private float            smoothedAngle          = 0,
			currentDegrees = 0;
	// Number of recent samples with shaking, and samples to wait after lying flat
	private int             shakeCount                        = 0,
	 			stableCount                                                = 0;
	// WeakReference so the sensor listener does not keep the listener alive
	final private WeakReference listenerRef;

	private static float filterFactor (int delay) {
		return 200.0f / (delay + 200);
	}

	void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public WindowOrientationListener$SensorEventListenerImpl (WindowOrientationListener wrapper) {
		listenerRef = new WeakReference (wrapper);
	}

	// Picks the next orientation from the heading and reports it unless the device is tilted too far
	private void updateRotation (float degrees, float luteral) {

		int theRotation;

		int i = -1;
		if (flipped) {
			for (int rc = 0; rc < flippedAngleRanges [clampedOrientation].length; rc++) {
				final int[] slot = flippedAngleRanges [clampedOrientation][rc];
				if (degrees >= (float) slot [0] && degrees < (float) slot [1]) {
					i = rc;
					break;
				}
			}
		} else {
			for (int rc = 0; rc < angleRanges [clampedOrientation].length; rc++) {
				final int[] slot = angleRanges [clampedOrientation][rc];
				if (degrees >= (float) slot [0] && degrees < (float) slot [1]) {
					i = rc;
					break;
				}
			}
		}

		if (i == -1) {
			return;
		}

		if (flipped) {
			theRotation = flippedRotationTransitions [clampedOrientation][i];
		} else {
			theRotation = rotationTransitions [clampedOrientation][i];
		}
		
		// Tilt is checked against the target, e.g. 70° blocks a move to orientation 1 (65) but not
		// to 0 (75).
		if (luteral > (float)maxPitch[theRotation]) {
            return;
        }
		
		clampedOrientation = theRotation;

		if (listenerRef != null) {
			WindowOrientationListener listener = (WindowOrientationListener) listenerRef.get ();
			if (listener != null) {
				// Index to code to degrees, e.g. orientation 2 gives code 3, which gives 270.
				listener.onOrientationChanged (rotationToDegrees(rotationOrder [clampedOrientation]));
			}
		}
	}

	/**
	 * Converts a rotation code to degrees.
	 *
	 * @param aRotation rotation code 0..3
	 * @return the rotation in degrees, 0 for unknown codes
	 */
	public static int rotationToDegrees (final int aRotation) {
		switch (aRotation) {
		case 0:
			return 0;
		case 1:
			return 90;
		case 3:
			return 270;
		case 2:
			return 180;
		default:
			return 0;
		}
	}

	private float lerp (float delta, float current, float factor) {
		// Factor 1 takes the new value and factor 0 keeps the current one.
		return current * (1.0f - factor) + (delta) * factor;
	}

	private float magnitude(float x, float y, float z) {
		return (float) Math.sqrt (x * x + y * y + z * z);
	}

	private float pitchAngle (float z, float magnitude) {
		// 57.29578 converts radians to degrees; the result is 90 when z carries all of gravity.
		return (float) Math.asin(z / magnitude) * 57.29578f;
	}

	@Override
	public void onSensorChanged (SensorEvent event) {
		float x, y, z, theAcceleration, pitchAngle, gradient;

		x = event.values [_DATA_X];
		y = event.values [_DATA_Y];
		z = event.values [_DATA_Z];

		theAcceleration = magnitude (x, y, z);

		// Deviation from gravity counts as shaking
		float diff = Math.abs( theAcceleration - SensorManager.GRAVITY_EARTH );
		// Shake is counted before the low-acceleration return, so every sample affects it.
		updateShake(diff);

		// Too little acceleration to tell the orientation
		if (theAcceleration < 1.5f) {
			        return;
		}

		// Without shaking the raw pitch is used directly; while shaking each sample moves it only
		// about 9%.
		float filter = (shakeCount > 0 ? filterStrong : 1);

		pitchAngle   = pitchAngle(z, theAcceleration);

		smoothedAngle = lerp( pitchAngle, smoothedAngle, filter);

		float theAngle = Math.abs(smoothedAngle);

		updateStability(theAngle);

		// Only follow the heading while the device is not lying flat
		if (stableCount <= 0) {

			gradient = computeHeading(x, y);
			smoothOrientation(theAngle, gradient);
			updateRotation(currentDegrees, theAngle);
		}
	}

	private void updateShake (float diff) {
		if (diff > 1.50f) {
			// Capped at 5 and reduced by one per calm sample, so shaking keeps its effect for up
			// to 5 calm samples.
			if (shakeCount < 5) {
				shakeCount++;
			}
		} else {
			if (shakeCount > 0) {
				shakeCount--;
			}
		}
	}

	// When nearly flat, resets the heading to the current orientation and holds updates for a few samples
	private void updateStability (float theAngle) {
		// Above 75° tilt the device counts as lying flat.
		if (theAngle > 75) {
			if (clampedOrientation == 0) {
				currentDegrees = 0;
			} else if (clampedOrientation == 1) {
				currentDegrees = 90;
			} else if (clampedOrientation == 3) {
				currentDegrees = 180;
			} else {
				currentDegrees = 270;
			}

			if (stableCount < 3) {
				stableCount = 3;
			}
		} else {
			if (stableCount > 0) {
				stableCount--;
			}
		}
	}

	/**
	 * Heading of the device from the accelerometer x and y values.
	 *
	 * @param accelx First sensor dimension
	 * @param accely Second sensor dimension
	 * @return The heading in degrees, 0 to 360
	 */
	private float computeHeading (float accelx, float accely) {
		// Result is in [0, 360), e.g. x=0, y=9.8 gives 0 and x=9.8, y=0 gives 90.
		float compassHeading = (float) -Math.atan2( -accelx, accely) * 57.29578f;

		if (compassHeading < 0) {
			compassHeading += 360.0f;
		}
		return compassHeading;
	}

	// Blends the new heading into currentDegrees, more slowly while shaking or tilted
	private void smoothOrientation(float pitchAngle, float computedGradient) {
		float   c  = computedGradient;
		float   d  = currentDegrees;

		float blendFilter = filterNormal;

		if (shakeCount > 1) {
			blendFilter = filterStrong;
		} else if ((pitchAngle > 50) || (shakeCount == 1)) {
			blendFilter = filterSmooth;
		}

		// Take the shorter way around the circle
		if (c - d > 180) c -= 360;
		else if (c - d < -180) c += 360;

		currentDegrees = lerp(c, d, blendFilter);

		if (currentDegrees > 360.0f) {
			currentDegrees -= 360;
		} else if (currentDegrees < 0.0f) {
			currentDegrees += 360;
		}
	}

	@Override
	public void onAccuracyChanged (final Sensor sensor, final int accuracy) {
		// Do nothing
	}
}
