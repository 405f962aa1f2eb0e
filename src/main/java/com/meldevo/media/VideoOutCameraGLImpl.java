package com.meldevo.media;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the remote video with OpenGL ES 1.x: each frame's luma plane (the first width*height
 * bytes of an NV21/YUV420 frame) is uploaded as a texture and drawn on a quad turned by the
 * frame's rotation and fitted to the view. Constructing one releases the previous current
 * instance.
 */
public class VideoOutCameraGLImpl implements GLSurfaceView.Renderer, VideoInFrameHandler, VideoOutRender {
    private static final String TAG = "VideoOutCameraGLImpl";
    private static VideoOutCameraGLImpl mStatic;

    private final FrameLock frameLock = new FrameLock();
    private final VideoFrameCountStatistics frameCounter = new VideoFrameCountStatistics("video_out_count");
    private WeakReference listenerWeakRef;
    private boolean bitmapFiltering;
    private byte[] frame;
    private boolean frameEnqueued;
    private boolean firstFrameShown;
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    private int phoneAngle;
    private int screenWidth;
    private int screenHeight;
    private int texture;
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer texCoords = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public VideoOutCameraGLImpl() {
        if (mStatic != null) {
            mStatic.detachSurface();
            mStatic.release();
        }
        mStatic = this;
        texCoords.put(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}).position(0);
    }

    public static VideoOutCameraGLImpl getCurrentInstance() {
        return mStatic;
    }

    /** Linear filtering of the texture when on, nearest-pixel when off. */
    public void setBitmapFiltering(boolean on) {
        bitmapFiltering = on;
    }

    public synchronized void setListener(VideoOutListener listener) {
        listenerWeakRef = new WeakReference(listener);
        if (videoWidth != 0 && videoHeight != 0) {
            listener.onVideoSize(videoWidth, videoHeight, rotation);
        }
    }

    private VideoOutListener getListener() {
        return listenerWeakRef != null ? (VideoOutListener) listenerWeakRef.get() : null;
    }

    @Override
    public void attachSurface(Object surface) {
    }

    @Override
    public void detachSurface() {
        frameCounter.reset();
        listenerWeakRef = null;
    }

    @Override
    public boolean isVideoReady() {
        return firstFrameShown;
    }

    @Override
    public void init(int deviceId, int width, int height, String format) {
        videoWidth = Math.abs(width);
        videoHeight = Math.abs(height);
    }

    @Override
    public boolean onVideoFrame(byte[] data, boolean waitAllowed, int rotation, int cameraId) {
        frameCounter.onVideoFrame();
        frameLock.lock();
        try {
            if (frame == null || frame.length != data.length) {
                frame = new byte[data.length];
            }
            System.arraycopy(data, 0, frame, 0, data.length);
            this.rotation = rotation;
            frameEnqueued = true;
        } finally {
            frameLock.unlock();
        }
        VideoOutListener listener = getListener();
        if (listener != null) {
            listener.onFrameReady();
            if (!firstFrameShown) {
                firstFrameShown = true;
                listener.onVideoSize(videoWidth, videoHeight, rotation);
                listener.onVideoReady();
            }
        }
        return true;
    }

    @Override
    public void onPhoneOrientationChanged(int degrees) {
        phoneAngle = degrees;
    }

    @Override
    public void release() {
        Log.d(TAG, "release");
        frameCounter.reset();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        texture = ids[0];
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        int turn;
        frameLock.lock();
        try {
            if (frame == null || videoWidth == 0 || videoHeight == 0) {
                return;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
            int filter = bitmapFiltering ? GL10.GL_LINEAR : GL10.GL_NEAREST;
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
            if (frameEnqueued) {
                gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
                gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_LUMINANCE, videoWidth, videoHeight, 0,
                        GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, 0, videoWidth * videoHeight));
                frameEnqueued = false;
            }
            turn = (rotation - phoneAngle + 360) % 360;
        } finally {
            frameLock.unlock();
        }
        fitQuad(turn);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** The quad's corners turned by the rotation and scaled to keep the video's proportions. */
    private void fitQuad(int turn) {
        boolean sideways = turn % 180 != 0;
        float w = sideways ? videoHeight : videoWidth;
        float h = sideways ? videoWidth : videoHeight;
        float sx = 1f;
        float sy = 1f;
        if (screenWidth > 0 && screenHeight > 0) {
            float videoAspect = w / h;
            float screenAspect = (float) screenWidth / screenHeight;
            if (videoAspect > screenAspect) {
                sy = screenAspect / videoAspect;
            } else {
                sx = videoAspect / screenAspect;
            }
        }
        float[] corners = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        double a = Math.toRadians(turn);
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        vertices.position(0);
        for (int i = 0; i < 4; i++) {
            float x = corners[i * 2];
            float y = corners[i * 2 + 1];
            vertices.put((x * cos - y * sin) * sx);
            vertices.put((x * sin + y * cos) * sy);
        }
        vertices.position(0);
    }
}
