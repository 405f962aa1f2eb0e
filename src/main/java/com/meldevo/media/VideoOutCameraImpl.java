/*
 * Draws raw RGB_565 video frames onto an Android SurfaceHolder. init takes width and height, using
 * the absolute value of height, and allocates the bitmap. Each onVideoFrame copies the frame bytes
 * into that bitmap and draws it with the current matrix and paint. A static current instance, the
 * attached holder and the listener are shared state. init must run before the first frame arrives
 * while a surface is attached, because the bitmap it creates is used without a check;
 * detachSurface clears both the holder and the static instance, after which frames are not drawn.
 */
package com.meldevo.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import oblafen.callsetup.VideoOutput;

// support for standard Android camera
public class VideoOutCameraImpl implements VideoInFrameHandler, VideoOutput {
	
	private final static String TAG = "CamOut";
	
	// constants
	private final static boolean DISPLAY_FPS = false; // for debugging
    private final static boolean SCALING_ENABLED = true;
    private final static boolean USE_ANTI_ALIAS = true;
    private final static boolean USE_BITMAP_FILTERING_DEFAULT_VALUE = false;
	
	// main objects for the funtionality
	private final Paint paint;
	private SurfaceHolder mHolder = null;
	/**
	 * Set by the constructor to the most recently built instance and cleared by detachSurface;
	 * while it is null, onVideoFrame draws nothing and returns false.
	 */
	private static VideoOutCameraImpl mStatic = null;
	private VideoOutListener listener;
	
	// decoder objects and data
	private int mWidth;
	/**
	 * May be negative; its absolute value is used wherever a size is reported or the bitmap is
	 * allocated, so -240 gives a 240-row bitmap.
	 */
	private int mHeight;
	/**
	 * Last rotation seen by onVideoFrame; a different value triggers onVideoSize with the new
	 * rotation.
	 */
	private int mRotation;
	private int mIsFrontCamera;
	private ByteBuffer buf;
	private Bitmap bitmap = null;
	
	// results/debugging
	private Matrix matrix = null;
	/**
	 * Read only in attachSurface, so a change takes effect at the next attach.
	 */
	private boolean enableBitmapFiltering = USE_BITMAP_FILTERING_DEFAULT_VALUE;
	private int fCount = 0;
	private String fpsText = "?";
	private long deltaT;
	private long frameTs;
	private long fps;

	/**
	 * Cleared by the first frame that arrives with a surface attached; isVideoReady returns its
	 * inverse.
	 */
	private boolean isFirstFrame = true;
	
	public VideoOutCameraImpl() {
		mStatic = this;
		
		matrix = new Matrix();
        paint = new Paint();
	}
	
	public static VideoOutCameraImpl getCurrentInstance()
	{
		return mStatic;
	}
	
    /**
     * Enables/disables bitmap filtering in rendering
     * @param on true: enabled, false: disabled
     */
    public void setBitmapFiltering(boolean on)
    {
    	enableBitmapFiltering = on;
    }

	/**
	 * Sets up the paint each time a surface is attached, so filtering follows the value of
	 * enableBitmapFiltering at that moment.
	 */
	public synchronized void attachSurface(SurfaceHolder surfaceHolder) {
		Log.d(TAG, "attachSurface: enableBitmapFiltering=" + enableBitmapFiltering);
		paint.setAntiAlias(USE_ANTI_ALIAS);
        paint.setFilterBitmap(enableBitmapFiltering);
        paint.setTextSize(60f);
		mHolder = surfaceHolder;
	}
	
	public synchronized void detachSurface() {
		Log.d(TAG, "detachSurface called");
		mHolder = null;
		mStatic = null;
	}
	
	public synchronized void setMatrix(Matrix m)
	{
		matrix = m;
	}
	
	/**
	 * Replays the size already known from init, so a listener registered later still learns it;
	 * skipped while either dimension is zero.
	 */
	public synchronized void setListener(VideoOutListener listener) {
		this.listener = listener;
		if (mWidth != 0 && mHeight != 0) {
			listener.onVideoSize(mWidth, mHeight < 0 ? -mHeight : mHeight, mRotation);
		}
	}

	/**
	 * Stores the size and rebuilds the bitmap, which also notifies any listener; unlike the other
	 * setters it is not synchronized.
	 */
	@Override
	public void init(int type, int width, int height, String format) {
		mWidth = width;
		mHeight = height;
		recreateBitmap();
	}

	public boolean isVideoReady() {
		return !isFirstFrame;
	}
	
	/**
	 * Returns true when the frame is consumed: no holder attached, no canvas available, or drawn.
	 * It returns false only when there is no current instance.
	 */
	@Override
	public synchronized boolean onVideoFrame(byte[] videoData, boolean waitAllowed,
			int degrees, int imageTimestamp) {

	   	boolean deliverNow = false;
	   	
        if (mStatic != null)
        {
            if (mHolder == null)
                deliverNow = true;
			else
			{
				Log.d(TAG, "onVideoFrame: rotation=" + degrees);
				if (degrees != mRotation)
				{
					mRotation = degrees;
					if (listener != null)
						listener.onVideoSize(mWidth, Math.abs(mHeight), mRotation);
				}
				// The ready callback is guarded so that an exception in the listener cannot stop
				// this frame from being drawn.
				if (isFirstFrame)
				{
					isFirstFrame = false;
					if (listener != null)
					{
						try
						{
						    listener.onVideoReady();
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
				}
	            	// Rewraps only when the caller passes a different array; repeated frames in
	            	// the same array reuse the wrapper.
	            	if (buf == null || buf.array() != videoData)
	            	{
	            		if (buf != null)
	            			Log.d(TAG, "onVideoFrame: wrapping buffer (old capacity " + buf.capacity() + ", length " + videoData.length);
	            		else
	            			Log.d(TAG, "onVideoFrame: wrapping buffer, length " + videoData.length);
	            		buf = ByteBuffer.wrap(videoData);
	            		Log.d(TAG, "onVideoFrame buf= " + buf.remaining());
	            	}
	            ((Buffer) buf).position(0);
	            // The array must hold at least rowBytes times height bytes, or the copy throws.
	            bitmap.copyPixelsFromBuffer(buf);
	            // lockCanvas can return null when the surface is not ready; the frame still counts
	            // as delivered.
	            Canvas canvas = mHolder.lockCanvas(null);
	            if (canvas == null)
	            	deliverNow = true;
	            else
	            {
	            	canvas.drawBitmap(bitmap, matrix, paint);

		            mHolder.unlockCanvasAndPost(canvas);
		            deliverNow = true;
	            }
			}
        }
        
        return deliverNow;
	}
	
	/**
	 * Phone orientation is ignored; rotation comes only through the degrees argument of
	 * onVideoFrame.
	 */
	@Override
	public void onPhoneOrientationChanged(int degrees) {
	}
	
    /**
     * RGB_565 uses 2 bytes per pixel, so 320x240 gives 640 row bytes times 240 rows, or 153600
     * bytes, which each frame array must fill.
     */
    private void recreateBitmap() {
        Log.d(TAG, "recreateBitmap width=" + mWidth + ", height=" + mHeight);
        int h = mHeight;
        if (h < 0)
        	h = -h;

        bitmap = Bitmap.createBitmap(mWidth, h, Bitmap.Config.RGB_565);
        long pixelSize = (long) bitmap.getRowBytes() * bitmap.getHeight();
        Log.d(TAG, " recreateBitmap : pixelSize , " + pixelSize + " height: " + h + " width " + mWidth);

        if (listener != null) {
            listener.onVideoSize(mWidth, h, mRotation);
        }
    }
	
	/**
	 * Does nothing; the holder and static instance are dropped only by detachSurface.
	 */
	@Override
	public void release() {
	}
	
}
