package com.meldevo.media;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/*
 * Used for receive images from native layer and return back using onBuffer()
 * callback.
 */
public class VideoOut 
{
	private static final String TAG = "VideoOut";

	private static VideoOut mStatic = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private byte frame[] = null;
	private VideoInFrameHandler frameHandler;
	
	public VideoOut() {
        mStatic = this;
	}

	/**
	 * Registers as the current instance only when x is true.
	 */
	public VideoOut(boolean x) {
        if (x) mStatic = this;
	}

	public static VideoOut getCurrentInstance() {
		return mStatic;
	}

	public void setVideoFrameHandler(VideoInFrameHandler frameHandler) {
        this.frameHandler = frameHandler;
    }
	
    private long attachNativePtr() {
        Log.d(TAG, "attachNativePtr");
        long ptr = attach(getClass());
        return ptr;
    }

    private void detachNativePtr(long native_ptr) {
        Log.d(TAG, "detachNativePtr: native_ptr="+native_ptr);
        detach(native_ptr);
    }
	
	/**
	 * Clears the shared instance pointer whether or not it refers to this object.
	 */
	synchronized public void detachSurface() {
		Log.d(TAG, "detachSurface called");
		mStatic = null;
		
		if (frameHandler != null) {
			frameHandler.release();
			frameHandler = null;
		}
		frame = null;
	}

	/* @param obb - contain video data
	 * @param w - width of each frame
	 * @param h - height of each frame
	 * @param degree - rotation
	 * @param format - unused
	 * 
	 * Called from native side only
	 */
	synchronized private void onBuffer(Buffer obb, int w, int h, int degree, int format, int flipVertical) {

		// Frames with zero width or height are dropped. On a size change the copy array is
		// reallocated to the buffer's capacity and the handler is re-initialised with an empty
		// format. A degree of -1 marks the rotation as not valid. If the handler reports failure
		// it is released but kept referenced. Any exception, including a non-ByteBuffer argument,
		// is logged and swallowed.
		if (w == 0 || h == 0)
			return;

		try {
			ByteBuffer bb = (ByteBuffer) obb;
			final int l = bb.capacity();

			if (w != mWidth || h != mHeight) {

				Log.d(TAG, "onBuffer: resolution changed: "+w+"x"+h+", length="+l);

				mWidth = w;
				mHeight = h;

				frame = new byte[l];

				if (frameHandler != null) {
					frameHandler.init(l, w, h, "");
				}
			}

			if (frameHandler != null && frame != null) {
				// Rewound so the whole capacity is copied, whatever position the buffer has.
				obb.position(0);
				bb.get(frame, 0, l);

				boolean succeed = false;

				if (degree == -1)
					succeed = frameHandler.onVideoFrame(frame, false, -1, 0);
				else {
					succeed = frameHandler.onVideoFrame(frame, true, degree, flipVertical);
				}

				if (!succeed) {
					Log.d(TAG, "onBuffer: failed to signal onVideoFrame, releasing!");
					frameHandler.release();
				}
			}
		} catch (Throwable t) {
			Log.d(TAG, "onBuffer: exception");
			t.printStackTrace();
		}
	}

	/* @param obb - contain video data
	 * @param w - width of each frame
	 * @param h - height of each frame
	 * 
	 * Called from native side only
	 */	
	synchronized private void onBuffer(Buffer obb, int w, int h) {
		// A negative height is made positive. This overload always passes -1, so the rotation is
		// never marked valid.
		if (h < 0) {
			h *= -1;
        }
        
        try {
        	onBuffer(obb, w, h, -1, 0, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

	private native long attach(Class cls);

	private native static void detach(long native_ptr);
}
