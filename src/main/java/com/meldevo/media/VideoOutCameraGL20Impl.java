/*
 * Receives frames through the VideoInFrameHandler interface and stages them for the GL renderer it
 * inherits. onVideoFrame runs under frameLock: it requests a background redraw or rotation update
 * when the size or rotation changes, wraps the frame array, marks a frame enqueued, then notifies
 * a weakly held listener. The GL surface callbacks delegate to the superclass, and init sets the
 * video size and a power-of-two background size. Constructing an instance detaches and releases
 * the one previously held statically.
 */
package com.meldevo.media;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import oblafen.device.DeviceQuirks;

public class VideoOutCameraGL20Impl extends VideoOutCameraGL20Render implements GLSurfaceView.Renderer,
		VideoInFrameHandler, VideoOutRender {

	/**
	 * Counts incoming frames; detachSurface and release reset it.
	 */
	private final VideoFrameCountStatistics frameCounter;
	private WeakReference listenerWeakRef;
	private boolean isFirstFrameRead = false;

	private static final String TAG = "VideoOutCameraGL20Impl";

	private static VideoOutCameraGL20Impl mStatic = null;

	/**
	 * Values from the previous frame, stored at the end of onVideoFrame and compared on the next
	 * one.
	 */
	private int lastRotation;
	private int lastWidth;
	private int lastHeight;
	private int drawBackgroundCounts;

	public VideoOutCameraGL20Impl() {
		super();
		frameCounter = new VideoFrameCountStatistics("video_out_count");
		Log.i(TAG, " VideoOutCameraGLImpl() called: " + this);
		// Only the newest instance stays current; the previous one is detached and released first.
		if (null != mStatic) {
			mStatic.detachSurface();
			mStatic.release();
		}
		mStatic = this;
	}

	public static VideoOutCameraGL20Impl getCurrentInstance() {
		Log.i(TAG, " getCurrentInstance() called, " + mStatic);
		return mStatic;
	}

	@Override
	public void attachSurface(Object surface) {
	}

	public synchronized void setListener(VideoOutListener listener) {
		// Held weakly, so the listener can be collected; getListener then returns null and
		// notifications are skipped.
		listenerWeakRef = new WeakReference(listener);
		// A listener set after init still gets the known video size at once.
		if (mVideoHeight != 0 && mVideoWidth != 0) {
			listener.onVideoSize(mVideoWidth, mVideoHeight, 0);
		}
		calculator.setDisplayRotation(listener.getDisplayRotation());
	}

	private VideoOutListener getListener() {
		return listenerWeakRef != null ? (VideoOutListener) listenerWeakRef.get() : null;
	}

	@Override
	public void detachSurface() {
		Log.i(TAG, " VideoOutCameraGLImpl() detachSurface: listener=" + getListener());
		frameCounter.reset();
		listenerWeakRef = null;
		Log.i(TAG, " VideoOutCameraGLImpl() detachSurface: done: listener=" + getListener());
	}

	@Override
	public boolean isVideoReady() {
		return true;
	}

	@Override
	public void init(int l, int w, int h, String f) {
		calculator.setAcceptVideoDimens(h, w);
		mVideoHeight = Math.abs(h);
		mVideoWidth = Math.abs(w);

		// The background is a square, power-of-two side covering the larger video dimension.
		mHeight = mWidth = getMinBackgroundWindowSize(mVideoWidth, mVideoHeight);
		setGravity();
	}

	/**
	 * For 176x144: 64, then 128, then 256, where 176 fits, so 256 is returned. Inputs up to 64
	 * return 64.
	 */
	private static int getMinBackgroundWindowSize(int width, int height) {
		int temp = width > height ? width : height;
		int result = 64, i = 6;
		while (temp > result) {
			result = (int) Math.pow(2, i);
			++i;
		}
		return result;
	}

	@Override
	public void onPhoneOrientationChanged(int rotation) {
		Log.d(TAG, " onPhoneOrientationChanged: activityRotation=" + rotation + ", currentPhoneAngle="
				+ calculator.getCurrentPhoneAngle());
		if (rotation != calculator.getCurrentPhoneAngle()) {
			calculator.setCurrentPhoneAngle(rotation);
		}
	}

	@Override
	public boolean onVideoFrame(byte[] frame, boolean isRotationValid, int rotation, int stubint) {
		frameCounter.onVideoFrame();
		try {
			// Tries without blocking first, so contention is logged before waiting.
			if (!frameLock.tryLock()) {
				Log.i(TAG, " onVideoFrame : lock is held, will block");
				frameLock.lock();
			}
			// size or rotation changed, redraw the background
			if (mVideoWidth != lastWidth || mVideoHeight != lastHeight || rotation != lastRotation) {
				forceDrawBg();
			}

			if (mVideoWidth != lastWidth || mVideoHeight != lastHeight || rotation != calculator.getRotationAngle()) {
				Log.i(TAG, " onVideoFrame : video rotation changed: " + rotation + " old rotation : "
						+ calculator.getRotationAngle());
				calculator.setRotation(rotation);
				isRequestRotation = true;
			} else {
				if (calculator.readPhoneAngleChangedQueue()) {
					isRequestRotation = true;
				}
			}
			// The existing wrapper is kept when the same array is passed again, which avoids a new
			// ByteBuffer for each recycled camera buffer.
			if (dataBuffer == null || dataBuffer.capacity() != frame.length
					|| !dataBuffer.hasArray() || dataBuffer.array() != frame) {
				dataBuffer = ByteBuffer.wrap(frame);
			}

			frameEnqueued = true;
		} finally {
			frameLock.unlock();
		}
		// The listener is notified after the lock is released.
		VideoOutListener listener = getListener();
		if (listener != null) {
			listener.onFrameReady();
		}

		// Size and ready callbacks fire only once per instance; each is guarded so a throwing
		// listener does not block the other.
		if (!isFirstFrameRead) {
			isFirstFrameRead = true;
			try {
				if (null != listener) {
					listener.onVideoSize(calculator.getIntentVideoWidth(), calculator.getIntentVideoHeight(), 0);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			try {
				if (null != listener) {
					listener.onVideoReady();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		lastRotation = rotation;
		lastWidth = mVideoWidth;
		lastHeight = mVideoHeight;
		return true;
	}

	@Override
	public void release() {
		Log.d(TAG, "release");
		frameCounter.reset();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		onDrawGL20Frame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int screenWidth, int screenHeight) {
		mScreenHeight = screenHeight;
		mScreenWidth = screenWidth;
		calculator.setViewDimens(mScreenHeight, mScreenWidth);
		onSurfaceChanged(screenWidth, screenHeight);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		onSurfaceCreated();
	}

	public boolean isFullscreenOn() {
		return isUsingCroppingCenter;
	}

	public void setFullscreen(boolean fullscreen) {
		Log.d(TAG, " setFullscreen: " + fullscreen);
		isUsingCroppingCenter = fullscreen;
		// Forces a rotation recalculation so the change in cropping applies on the next frame.
		isRequestRotation = true;
		
		if (fullscreen) {
			// 全屏需要在每帧前先clear,以免留下边边
			clearBgEveryTime = DeviceQuirks.isVolteBlacklistedDevice();
		}
		else {
			// Without fullscreen the background is always cleared; in fullscreen it depends on the
			// device quirk check.
			clearBgEveryTime = true;
		}
	}
}
