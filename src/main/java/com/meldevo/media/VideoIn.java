/*
 * Forwards camera preview frames to native code, keeping one current instance in a static field.
 * The native side is initialized once when the class loads. Creating a new VideoIn releases the
 * previous one. Each frame is passed on with the stored size, the rotation and the camera id, but
 * only while peer is nonzero.
 */
package com.meldevo.media;

import android.graphics.Bitmap;
import android.util.Log;

import com.oblafen.service.controller.OblafenController;

public class VideoIn implements VideoInFrameHandler {
	private static final String TAG = "VideoIn";
	private static VideoIn mStatic = null;
	/**
	 * Not read in this class.
	 */
	public static final boolean USE_HW_ENCODER = false;
	
	private final VideoFrameCountStatistics frameCounter = new VideoFrameCountStatistics("video_in_counter");

	static {
		nativeInit();
	}

	/**
	 * Frames are forwarded only while this is nonzero; the Java code here never assigns it.
	 */
	private long peer;
	int mWidth = 0;
	int mHeight = 0;
	private String mFormat = null;
	int mRotation = 0;
	int mIsMirrored = 0;
	int mIsFrontCamera = 0;

	public VideoIn() {
		Log.d(TAG, "VideoIn <init>");

		// Releases the previous instance's native side before this one takes its place.
		if (mStatic != null)
			mStatic.release();

		mStatic = this;
	}

	public static VideoIn getCurrentInstance() {
		return mStatic;
	}

	public static void releaseCurrentInstance() {
		if (mStatic != null)
			mStatic.release();
	}

	public static int[] getPreferredVideoResolution() {
		return OblafenController.getPreferredVideoResolution();
	}

	public static String getResolutions() {
		// Semicolon-separated list of fixed resolution names.
		return "QCIF;CIF;QVGA;VGA";
	}

	@Override
	public void init(int deviceId, int width, int height, String format) {
		Log.d(TAG, "init: width=" + width + ", height=" + height + ", format=" + format);
		// These sizes go with every forwarded frame, so init must run before frames arrive or the
		// size sent is 0 × 0.
		mWidth = width;
		mHeight = height;
		mFormat = format;
	}

	@Override
	public boolean onVideoFrame(byte[] data, boolean microblocking, int rotation, int cameraId) {
		try {
			frameCounter.onVideoFrame();
			if (0L != peer) {					
				mRotation = rotation;
				mIsMirrored = 0;
				// The camera id is what native code receives as isFrontCamera.
				mIsFrontCamera = cameraId;
				nativeOnBuffer(data, mWidth, mHeight, mRotation, mIsFrontCamera);

				// True only when the frame was forwarded; false with no peer or after an
				// exception.
				return true;
			} 
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the same path as onVideoFrame; the microblocking argument is ignored in both.
	 */
	public boolean onVideoFrameEncoded(byte[] data, boolean microblocking, int rotation, int cameraId) {
		try {
			frameCounter.onVideoFrame();
			if (0L != peer) { 
					mRotation = rotation;
					mIsMirrored = 0;
					mIsFrontCamera = cameraId;
					nativeOnBuffer(data, mWidth, mHeight, mRotation, mIsFrontCamera);
				
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	synchronized public void release() {
		Log.d(TAG, "release");
		frameCounter.reset();
		nativeDelete();
		// Clears the static reference even when this object is no longer the current instance.
		mStatic = null;
	}

	private static native boolean nativeInit();

	private native void nativeDelete();

	private native void nativeOnBuffer(byte[] data, int width, int height, int rotation, int isFrontCamera);

	@Deprecated
	private static native int[] nativeConvertToRGB(byte[] data, int width, int height);

	public static Bitmap getBitmapFromPreview(byte[] data, int width, int height) {
		// The result is used as width × height RGB pixels for an RGB_565 bitmap.
		int[] array = nativeConvertToRGB(data, width, height);
		return Bitmap.createBitmap(array, width, height, Bitmap.Config.RGB_565);
	}

	synchronized private void setResolution(int width, int height) {
		Log.d(TAG, "setResolution: width=" + width + ", height=" + height);
	}
}
