/*
 * Answers device-specific camera questions from Build.MANUFACTURER, Build.DEVICE and
 * Build.VERSION.SDK_INT, and opens and configures android.hardware.Camera instances to match. On
 * Gingerbread and later most answers come from Camera.getNumberOfCameras and Camera.getCameraInfo.
 * Older platforms fall back to hard-coded manufacturer and device-id matches and to reflective
 * lookups of vendor camera classes or methods. All methods are static, and the only shared mutable
 * state is the public allowSamsungFrontCamForStreaming flag. openCamera picks a camera,
 * setCameraDisplayOrientation applies a display rotation derived from the sensor orientation, and
 * the parameter helpers only edit a Camera.Parameters object that still has to be applied with
 * setParameters.
 */
package com.meldevo.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import java.lang.reflect.Method;
import java.util.List;

import oblafen.device.DeviceQuirks;

/**
 * Generic camera switcher with many useful constants (device names with special
 * camera APIs)
 */
@SuppressLint("NewApi")
public class CameraSwitcher {

	private static final String LOG_TAG = "CamSwitch";

	public static final String MANUFACTURER_SEMC = "Sony Ericsson";
	public static final String MANUFACTURER_SAMSUNG = "samsung";
	public static final String MANUFACTURER_LG = "lge";
	public static final String MANUFACTURER_ZTE = "zte";
	public static final String MANUFACTURER_HTC = "HTC";
	public static final String MANUFACTURER_DELL = "Dell Inc.";
	public static final String MANUFACTURER_MOTOROLA = "motorola";

	public static final String DEVICE_HTC_SPADE = "ace";
	public static final String DEVICE_HTC_BUZZ = "buzz";
	public static final String DEVICE_HTC_LEGEND = "legend";
	public static final String DEVICE_HTC_DESIRE = "bravo";
	public static final String DEVICE_HTC_ONE_X = "evita";
	public static final String DEVICE_HTC_EVO = "supersonic";
	public static final String DEVICE_HTC_MECHA = "mecha";
	public static final String DEVICE_HTC_ONE = "m7";
	public static final String DEVICE_COOLPAD_QUATTRO = "CP5860E";
	public static final String DEVICE_MOTOROLA_DEFY = "umts_jordan";
	public static final String DEVICE_SAMSUNG_GIO = "GT-S5660M";
	public static final String DEVICE_SAMSUNG_GALAXY_S3_MINI = "golden";
	public static final String DEVICE_SAMSUNG_TAB8_2013 = "lt01wifi";


	/**
	 * Capability codes passed as camCap to hasFrontCamera; only its pre-Gingerbread
	 * MANUFACTURER_SAMSUNG and MANUFACTURER_DELL branches look at the value.
	 */
	public static final int CAPABILITY_TAKE_PICTURE = 0;
	public static final int CAPABILITY_VIDEO_STREAM = 1;
	public static final int CAPABILITY_VIDEO_FILE = 2;

	/** desired frame should be JPEG */
	public static final int CAPABILITY_TAKE_PICTURE_JPEG = 3;

	/**
	 * Read only by hasFrontCamera, and only for CAPABILITY_VIDEO_STREAM on pre-Gingerbread
	 * MANUFACTURER_SAMSUNG devices other than DEVICE_SAMSUNG_GALAXY_S_ROGERS.
	 */
	public static boolean allowSamsungFrontCamForStreaming = false;

	/**
	 * Loaded by name through Class.forName in hasFrontCamera and openFrontCameraHtc; there, the
	 * mere presence of the class counts as a front camera.
	 */
	private final static String HTC_FRONT_FACING_CAMERA = "android.hardware.HtcFrontFacingCamera";
	private final static String SAMSUNG_FRONT_FACING_CAMERA = "com.sec.android.seccamera.SecCamera";
	private final static String MOTOROLA_FRONT_FACING_CAMERA = "com.motorola.hardware.frontcamera.FrontCamera";

	public static final String DEVICE_SAMSUNG_GALAXY_S = "GT-I9000M";
	public static final String DEVICE_SAMSUNG_GALAXY_S_EUROPE = "GT-I9000";
	public static final String DEVICE_SAMSUNG_GALAXY_S_ROGERS = "SGH-I896";
	public static final String DEVICE_SAMSUNG_ACE = "GT-S5830M";
	public static final String DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M = "GT-P1000M";
	public static final String DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L = "GT-P1000L";
	public static final String DEVICE_SAMSUNG_GALAXY_TAB = "GT-P1000";

	public static final String DEVICE_SAMSUNG_GALAXY_NEXUS_VZW = "toro";

	public static final String DEVICE_SAMSUNG_INFUSE = "SGH-I997";

	public static final String DEVICE_ZTE_AURORA = "elden";
	public static final String DEVICE_LG_OPTIMUS_LTE = "lgp930";
	public static final String DEVICE_LG_OPTIMUS2X_P990 = "p990";

	public static final String DEVICE_LG_OPTIMUS2X_P999 = "p999";

	public static final String DEVICE_LG_MS870 = "l1m";

	public static final String DEVICE_LG_MOTION_4G = "l0";


	private static final String DEVICE_DELL_STREAK = "qsd8250_surf";

	/**
	 * Result codes of isUseOpenGLVideOut, which returns one of VIDEO_OUT_HW_SURFACE,
	 * VIDEO_OUT_IMPL_OPEN_GL_20 or VIDEO_OUT_IMPL_CANVAS.
	 */
	public static final int VIDEO_OUT_IMPL_CANVAS = 0;
	public static final int VIDEO_OUT_IMPL_OPEN_GL_10 = 1;
	public static final int VIDEO_OUT_IMPL_OPEN_GL_20 = 2;
	public static final int VIDEO_OUT_HW_SURFACE = 3;

	/**
	 * Return codes of getFrontCameraOrientation.
	 */
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;

	/**
	 * Width and height pairs returned by getFrontCameraPreviewResolution.
	 */
	private static final int[] PREVIEW_RES_DEFAULT = {640, 480};
	private static final int[] PREVIEW_RES_MECHA = {640, 384};

	public static boolean isCameraAppEnabledInCall() {

		// Manufacturer names are compared ignoring case. The result is false for the four listed
		// manufacturers and true for every other one.
		return !Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SAMSUNG) && !Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_LG) && !Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SEMC)  && !Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_MOTOROLA);
	}

	/**
	 * Some devices have front camera sensor oriented on its natural layout.
	 * This mean that for 8" tablet (landscape by its sensor) front camera is also in landscape,
	 * so assumes here that even in portrait mode camera orientation remains landscape
	 * Other devices (phones) have front camera portrait (sensor is portrait)
	 * @return 1 for portrait, 2 for landscape
	 */
	public static int getFrontCameraOrientation() {

		// Landscape is the result for DEVICE_HTC_EVO, for Gingerbread+ devices with no
		// front-facing camera, and for older devices outside the listed models.
		int result = ORIENTATION_LANDSCAPE;

		Log.d(LOG_TAG, "getFrontCameraOrientation: SDK_INT=" + Build.VERSION.SDK_INT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

			if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER) && DEVICE_HTC_EVO.equalsIgnoreCase(Build.DEVICE)) {
				// returns default, even it's portrait
			}
			else {
				final int camCount = Camera.getNumberOfCameras();
				Log.d(LOG_TAG, "getFrontCameraOrientation: camCount=" + camCount);

				final Camera.CameraInfo cinfo = new Camera.CameraInfo();

				for (int i = 0; i < camCount; i++) {
					Camera.getCameraInfo(i, cinfo);

					// The front-facing camera with the lowest index decides. A sensor orientation
					// of 0 or 180 maps to ORIENTATION_PORTRAIT and anything else to landscape; for
					// example, 270 gives ORIENTATION_LANDSCAPE.
					if (cinfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

						Log.d(LOG_TAG, "getFrontCameraOrientation: front cam orientation: " + cinfo.orientation);

						return cinfo.orientation == 0 || cinfo.orientation == 180 ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE;
					}
				}

				Log.d(LOG_TAG, "getFrontCameraOrientation: return default landscape");
			}
		}

		else if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER) && (DEVICE_SAMSUNG_GALAXY_S.equalsIgnoreCase(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_S_EUROPE.equals(Build.DEVICE)
			)) {

			// Pre-Gingerbread only: DEVICE_SAMSUNG_GALAXY_S is matched ignoring case, while the
			// other device ids must match exactly.
			result = ORIENTATION_PORTRAIT;
		}

		return result;
	}

	public static int isUseOpenGLVideOut(boolean livePlaybackMode) {

		int result;

		// DeviceQuirks.isWenuDevice() takes precedence over the OpenGL capability check.
		if (DeviceQuirks.isWenuDevice()) {
			result = VIDEO_OUT_HW_SURFACE;
		}
		else {
			result = isOpenGLCapable() ? VIDEO_OUT_IMPL_OPEN_GL_20 : VIDEO_OUT_IMPL_CANVAS;
		}

		Log.d(LOG_TAG, "isUseOpenGLVideOut: result=" + result);

		return result;
	}

	private static boolean isOpenGLCapable() {
		// False only when the manufacturer equals MANUFACTURER_HTC exactly (case-sensitive) and
		// the device is DEVICE_HTC_BUZZ or DEVICE_HTC_LEGEND (ignoring case). Every other device
		// counts as OpenGL capable.
		return !Build.MANUFACTURER.equals(MANUFACTURER_HTC)
				|| (!DEVICE_HTC_BUZZ.equalsIgnoreCase(Build.DEVICE)
				&& !DEVICE_HTC_LEGEND.equalsIgnoreCase(Build.DEVICE)) ;
	}

	/**
	 * On Gingerbread and later camCap is ignored, and the answer is whether any enumerated camera
	 * faces front. Older platforms dispatch on Build.MANUFACTURER, sometimes on camCap too, and
	 * unknown manufacturers get false.
	 */
	public static boolean hasFrontCamera(int camCap) {
		boolean result = false;

		Log.d(LOG_TAG, "hasFrontCamera: device id=" + Build.DEVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

			try {
				// Any Throwable from the camera service is printed, and result keeps the value it
				// had before the throw.
				int camCount = Camera.getNumberOfCameras();
				Log.d(LOG_TAG, "hasFrontCamera: getNumberOfCameras=" + camCount);

				Camera.CameraInfo info = new Camera.CameraInfo();

				for (int i = 0; i < camCount; i++) {

					Camera.getCameraInfo(i, info);
					Log.d(LOG_TAG, "hasFrontCamera: cam index=" + i + ", facing=" + info.facing + ", orientation=" + info.orientation);

					// The scan continues after a match, but result is only ever set to true, so a
					// single front camera is enough.
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						result = true;
					}
				}
			} catch (Throwable e) {
				// camera is not available
				e.printStackTrace();
			}
		} else if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER)) {
			// These device ids report no front camera without probing the vendor class.
			if (DEVICE_HTC_SPADE.equalsIgnoreCase(Build.DEVICE)
					|| DEVICE_HTC_BUZZ.equalsIgnoreCase(Build.DEVICE)
					|| DEVICE_HTC_DESIRE.equalsIgnoreCase(Build.DEVICE)) {
				// HTC "spade" doesn't have frontal camera, "buzz" as well
			} else {
				// the HTC front camera class is present only on devices with a front camera
				try {
					Class.forName(HTC_FRONT_FACING_CAMERA);

					result = true;
				} catch (ClassNotFoundException cfe) {
					// no frontal camera
				}

			}

		}
		else if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER)) {

			// DEVICE_SAMSUNG_GALAXY_S_ROGERS yields false for every camCap.
			if (!DEVICE_SAMSUNG_GALAXY_S_ROGERS.equalsIgnoreCase(Build.DEVICE)) {

				// For example, DEVICE_SAMSUNG_GALAXY_TAB with CAPABILITY_TAKE_PICTURE gives true.
				// The same device with CAPABILITY_TAKE_PICTURE_JPEG matches neither branch and
				// stays false.
				if (camCap == CAPABILITY_VIDEO_FILE || camCap == CAPABILITY_TAKE_PICTURE) {
					// front camera is reported only for these models
					result = DEVICE_SAMSUNG_GALAXY_S.equalsIgnoreCase(Build.DEVICE) || DEVICE_SAMSUNG_GALAXY_S_EUROPE.equalsIgnoreCase(Build.DEVICE) || DEVICE_SAMSUNG_GALAXY_TAB.equalsIgnoreCase(Build.DEVICE) || DEVICE_SAMSUNG_INFUSE.equals(Build.DEVICE) || DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.equals(Build.DEVICE) || DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L.equals(Build.DEVICE);

				}
				else if (camCap == CAPABILITY_VIDEO_STREAM) {
					// allow experiment
					result = allowSamsungFrontCamForStreaming;
				}
			}
		}
		else if (MANUFACTURER_DELL.equalsIgnoreCase(Build.MANUFACTURER)) {

			if (camCap == CAPABILITY_TAKE_PICTURE_JPEG) {
				// no front camera for JPEG capture
			}
			else {
				if (DEVICE_DELL_STREAK.equalsIgnoreCase(Build.DEVICE)) {
					// only the Dell Streak is treated as having a front facing camera
					result = true;
				}
			}

		}
		else if (MANUFACTURER_MOTOROLA.equalsIgnoreCase(Build.MANUFACTURER)) {
			// Decided purely by whether Camera declares the custom-parameter methods that
			// openFrontCameraMotorola calls.
			result = hasCameraMotorola();
		}
		else if (MANUFACTURER_LG.equalsIgnoreCase(Build.MANUFACTURER)) {
			// Only these two LG device ids, compared ignoring case, report a front camera.
			if (Build.DEVICE.equalsIgnoreCase(DEVICE_LG_OPTIMUS2X_P990)
					|| Build.DEVICE.equalsIgnoreCase(DEVICE_LG_OPTIMUS2X_P999)) {

				result = true;
			}
		}

		Log.d(LOG_TAG, "manufacturer: " + Build.MANUFACTURER);
		Log.d(LOG_TAG, "device: " + Build.DEVICE);
		Log.d(LOG_TAG, "SDK: " + Build.VERSION.SDK_INT);
		Log.d(LOG_TAG, "hasFrontCamera: " + result);
		Log.d(LOG_TAG, "board: " + Build.BOARD);

		return result;
	}

	/**
	 * Returns null when opening fails before any camera is assigned, or for a front request on a
	 * pre-Gingerbread device whose manufacturer has no branch. A failure after Camera.open
	 * succeeded still returns the camera that was opened.
	 */
	public static Camera openCamera(boolean frontCamera) {

		Camera result = null;

		try {

			if (frontCamera) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					int camCount = Camera.getNumberOfCameras();

					Camera.CameraInfo info = new Camera.CameraInfo();

					// from last, 1st opens back cam
					for (int i = camCount - 1; i > -1; i--) {
						Camera.getCameraInfo(i, info);
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

							// Returns at once, so a failed open here skips the fallback below and
							// reaches the catch with result still null.
							result = Camera.open(i);

							return result;
						}
					}

					Log.d(LOG_TAG, "openCamera: no front camera found, return default camera");

					// Camera.open() without an index opens the first back-facing camera, so a
					// front request can receive a back camera here.
					result = Camera.open();

				} else if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER)) {
					result = openFrontCameraHtc(true);
				} else if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER)) {

					// The vendor parameter camera-id is set to "2" on the already opened default
					// camera; the value is passed through as is.
					result = Camera.open();

					Camera.Parameters params = result.getParameters();
					params.set("camera-id", "2");
					result.setParameters(params);
				} else if (MANUFACTURER_DELL.equalsIgnoreCase(Build.MANUFACTURER)) {
					result = openFrontCameraDell();
				}
				else if (MANUFACTURER_MOTOROLA.equalsIgnoreCase(Build.MANUFACTURER)) {
					result = openFrontCameraMotorola();
				}
				else if (MANUFACTURER_LG.equalsIgnoreCase(Build.MANUFACTURER)) {
					// Uses the Parameters.set(String, int) overload for the vendor camera-sensor
					// parameter.
					result = Camera.open();
					Camera.Parameters params = result.getParameters();
					params.set("camera-sensor", 1);
					result.setParameters(params);
				}

			} else {
				result = Camera.open();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}

	/**
	 * Invokes the first method that getDeclaredMethods reports on the vendor class and casts its
	 * result to Camera, with no arguments. The class object is passed as the receiver, which
	 * Method.invoke ignores for a static method. Java does not specify the order of declared
	 * methods. Any failure is printed and null is returned.
	 */
	private static Camera openFrontCameraHtc(boolean frontCamera) {

		Camera result = null;

		try {
			Class<?> htcCamClass = Class.forName(HTC_FRONT_FACING_CAMERA);

			Method[] methods = htcCamClass.getDeclaredMethods();
			if (methods.length > 0) {
				Method method = methods[0];

				Log.d(LOG_TAG, "Invoking method: " + method);

				result = (Camera) method.invoke(htcCamClass);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(LOG_TAG, "openCamera: camera=" + result);

		return result;
	}

	/**
	 * True only when Camera declares both getCustomParameters and setCustomParameters; any
	 * exception during the lookup yields false.
	 */
	private static boolean hasCameraMotorola() {
		try {
			Class<?> aClass = Class.forName("android.hardware.Camera");
			Method getCustomParameters_method = null;
			Method setCustomParameters_method = null;
			for (Method method : aClass.getDeclaredMethods()) {
				if ("getCustomParameters".equals(method.getName())) {
					getCustomParameters_method = method;
				} else if ("setCustomParameters".equals(method.getName())) {
					setCustomParameters_method = method;
				}
			}

			return getCustomParameters_method != null && setCustomParameters_method != null;

		} catch (Exception e) {
			return false;
		}
	}

	private static Camera openFrontCameraMotorola() {
		// This open runs outside the try, so a failure here propagates to openCamera's catch,
		// which returns null.
		Camera result = Camera.open();

		Method getCustomParameters_method = null;
		Method setCustomParameters_method = null;

		try {
			Class<?> aClass = Class.forName("android.hardware.Camera");
			for (Method method : aClass.getDeclaredMethods()) {
				if ("getCustomParameters".equals(method.getName())) {
					getCustomParameters_method = method;
				} else if ("setCustomParameters".equals(method.getName())) {
					setCustomParameters_method = method;
				}
			}

			// If either method was not found, the null Method reference throws here; the catch
			// then keeps the default camera that was already opened.
			Camera.Parameters params = (Camera.Parameters) getCustomParameters_method.invoke(result, (Object[]) null);
			params.set("camera-sensor", "1"); // front cam
			setCustomParameters_method.invoke(result, params);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(LOG_TAG, "openCamera: camera=" + result);

		return result;
	}

	/**
	 * getMethod finds only public methods. When DualCameraSwitch is absent, NoSuchMethodException
	 * is caught and the default camera opened above is returned unswitched. If Camera.open itself
	 * fails, null is returned.
	 */
	private static Camera openFrontCameraDell() {

		Camera result = null;

		try {
			result = Camera.open();

			Class<?> dualCamClass = Class.forName("android.hardware.Camera");

			Method[] methods = dualCamClass.getDeclaredMethods();

			Method method = dualCamClass.getMethod("DualCameraSwitch", int.class);
			Log.d(LOG_TAG, "openCamera: method=" + result);

			method.invoke(result, 1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(LOG_TAG, "openCamera: camera=" + result);

		return result;
	}

    /**
     * Calls Camera.setDisplayOrientation(int) through a run-time method lookup; any reflective
     * failure is printed rather than thrown.
     */
    private static void setDisplayOrientation(Camera camera, int orientation) {

        // invoked via reflection
        try {
        	Log.d(LOG_TAG, "setDisplayOrientation: mode=" + orientation);

             Class<?> samsungClass = Class.forName("android.hardware.Camera");
             Method method = samsungClass.getMethod("setDisplayOrientation", int.class);

             method.invoke(camera, orientation);
        } catch (Exception e) {
             e.printStackTrace();
             Log.d(LOG_TAG, "setShootingMode: EXCEPTION");
        }
   }

    /**
     * Looks up setShootingMode and setDefaultIMEI on the class named in the string and invokes
     * both on the given camera, passing mode and then 0. The first exception skips all remaining
     * steps.
     */
    private static void setShootingMode(Camera camera, int mode) {

        // Samsung specific camera API, invoked via reflection
        try {
        	Log.d(LOG_TAG, "setShootingMode: mode=" + mode);

             Class<?> samsungClass = Class.forName("com.sec.android.seccamera.SecCamera");
             Method method = samsungClass.getMethod("setShootingMode", int.class);

             method.invoke(camera, mode);

             method = samsungClass.getMethod("setDefaultIMEI", int.class);
             method.invoke(camera, 0);

             for (Method m : samsungClass.getMethods()) {
             }

        } catch (Exception e) {
             e.printStackTrace();
             Log.d(LOG_TAG, "setShootingMode: EXCEPTION");
        }
   }

	/**
	 * Set particular parameters in portrait mode
	 * @param parameters
	 */
	public static void setCameraPortraitParameter(Camera.Parameters parameters) {

		// The listed device ids match exactly and get rotation=90; every other device gets
		// orientation=portrait. Only the Parameters object is changed.
		if (DEVICE_SAMSUNG_GALAXY_TAB.equals(Build.DEVICE)
			|| DEVICE_SAMSUNG_GALAXY_S.equals(Build.DEVICE)
			|| DEVICE_SAMSUNG_GALAXY_S_EUROPE.equals(Build.DEVICE)
			|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L.equals(Build.DEVICE)
			|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.equals(Build.DEVICE)
			) {

	        parameters.set("rotation", "90");
		}
		else {
	        parameters.set("orientation", "portrait");
		}
	}

	public static boolean hasBuggyPixelOnLeftOfCamera() {

		// Case-sensitive device-id match against the three GT-P1000 variants.
		return (DEVICE_SAMSUNG_GALAXY_TAB.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L.equals(Build.DEVICE));
	}

	/**
	 * There are devices that returns correct encoded landscape video, but in portrait mode
	 * this landscape video is wrong oriented (left-to-right). Problem: on the same device,
	 * we can't encode correct landscape in landsape mode
	 *
	 * @return
	 */

	public static boolean forceTakePhotoToBeLandscape() {
		// Requires both the exact FROYO SDK level and DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO && DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.equals(Build.DEVICE)) {
			return true;
		}
		return false;
	}

	public static int[] getFrontCameraPreviewResolution() {
		// The shared static array itself is returned, so a caller writing into it changes what
		// every later call returns.
		if (DEVICE_HTC_MECHA.equalsIgnoreCase(Build.DEVICE)) {
			return PREVIEW_RES_MECHA;
		}

		return PREVIEW_RES_DEFAULT;
	}

	/**
	 * With a null activity, returns Surface.ROTATION_0 (0) and leaves the camera untouched.
	 * Otherwise the default display's Surface.ROTATION_* constant is passed on.
	 */
	public static int setCameraDisplayOrientation(Activity activity, boolean isFrontCam, Camera camera) {
		int result = Surface.ROTATION_0;

		if (activity != null) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			result = setCameraDisplayOrientation(display.getRotation(), isFrontCam, camera);
		}

		return result;
	}

	/**
	 * Scans from the highest index downward, like openCamera, so both pick the same camera when
	 * several share a facing. One CameraInfo is reused and returned; null means no camera has the
	 * requested facing.
	 */
	private static Camera.CameraInfo getCameraInfo(boolean isFrontCam) {

		int camCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();

		for (int i = camCount - 1; i > -1; i--) {

			Camera.getCameraInfo(i, info);

			if (isFrontCam && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT || !isFrontCam && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return info;
			}
		}

		return null;
	}

	/**
	 * Returns camera display orientation for streaming
	 * @param rotation display rotation
	 * @return
	 */
	public static int setCameraDisplayOrientation(int rotation, boolean isFrontCam, Camera camera) {
		// A null camera returns 0. The rotation argument is a Surface.ROTATION_* constant, and any
		// other value counts as 0 degrees.
		int result = Surface.ROTATION_0;

		if (camera != null) {

			try {


				Camera.CameraInfo info = getCameraInfo(isFrontCam);

				int degrees = 0;

				switch (rotation) {
					case Surface.ROTATION_0:
						degrees = 0;
						break;
					case Surface.ROTATION_90:
						degrees = 90;
						break;
					case Surface.ROTATION_180:
						degrees = 180;
						break;
					case Surface.ROTATION_270:
						degrees = 270;
						break;
				}

				// Front example: sensor 270 with display at 0 gives (270+0)%360=270, then
				// (360-270)%360=90. Back example: sensor 90 with display at 90 gives
				// (90-90+360)%360=0.
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					result = (info.orientation + degrees) % 360;
					result = (360 - result) % 360;  // compensate the mirror
				} else {  // back-facing
					result = (info.orientation - degrees + 360) % 360;
				}

				// GT-S5660M: fixed rotation of 90 in natural orientation
				if (DEVICE_SAMSUNG_GIO.equalsIgnoreCase(Build.DEVICE) && degrees == 0) {
					result = 90;
				}

				Log.d(LOG_TAG, "CameraSwitcher: setDisplayOrientation: isFrontCam=" + isFrontCam + ", cameraRotation=" + result + ", degrees=" + degrees + ", sensorOrientation="
						+ info.orientation + ", sensorFacing=" + info.facing + ", activityRotation=" + rotation);

				camera.setDisplayOrientation(result);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// The returned value for a front camera is mirrored again. In the front example above,
			// the display orientation is set to 90 but 270 is returned; back-camera values are
			// returned as set.
			if (isFrontCam) {
				result = (360 - result) % 360;
			}
		}

		return result;
	}

	/**
	 * Highest values provide best quality
	 */
	public static void applyFrameRateSettings(Camera.Parameters params) {

		// Does nothing before Gingerbread. FPS ranges are in thousandths of a frame per second, so
		// 30000 means 30 fps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

			int[] maxFPSRange = null;
			List<int[]> supportedPreviewFpsRange = params.getSupportedPreviewFpsRange();
			int maxValue = 0;
			for (int[] fpsRange : supportedPreviewFpsRange) {
				Log.d(LOG_TAG, "CameraSwitcher: supported range: " + fpsRange[0] + " - " + fpsRange[1]);

				// choose the first range with the highest minimum FPS value
				if (maxValue == 0 || fpsRange[0] > maxValue) {
					maxFPSRange = fpsRange;
					maxValue = fpsRange[0];
				}

			}

			if (maxFPSRange != null) {
				Log.d(LOG_TAG, "CameraSwitcher: set FPS range to: " + maxFPSRange[0] + " - " + maxFPSRange[1]);

				params.setPreviewFpsRange(maxFPSRange[0], maxFPSRange[1]);
			}

			// find max rate
			int maxFPS = 0;
			for (Integer fps : params.getSupportedPreviewFrameRates()) {
				if (fps.intValue() > maxFPS) {
					maxFPS = fps.intValue();
				}
			}
			// A frame rate is set only if at least one positive rate was reported.
			if (maxFPS > 0) {
				params.setPreviewFrameRate(maxFPS);
			}

			if (DEVICE_SAMSUNG_GALAXY_NEXUS_VZW.equals(Build.DEVICE)) {
				params.set("effect", "posterize");
				params.set("video-stabilization", "true");
			}
			// device specific FPS ranges
			if (DEVICE_HTC_ONE_X.equals(Build.DEVICE)) {
				Log.d(LOG_TAG, "CameraSwitcher: forcing FPS range to 25000 30000");
				params.setPreviewFpsRange(25000, 30000);
			}
			else if (DEVICE_HTC_ONE.equals(Build.DEVICE)) {
				params.setPreviewFpsRange(200000, 200000);
			}
			else if (DEVICE_SAMSUNG_GALAXY_S3_MINI.equals(Build.DEVICE)) {
				Log.d(LOG_TAG, "CameraSwitcher: forcing FPS range to 30000 - 30000");
				params.setPreviewFpsRange(30000, 30000);
			}
			else if (DEVICE_SAMSUNG_TAB8_2013.equalsIgnoreCase(Build.DEVICE)) {
				params.setPreviewFpsRange(30000, 30000);
			}

			// Set on every Gingerbread+ device, regardless of device id.
			params.set("cam_mode", "1");
		}


	}
}
