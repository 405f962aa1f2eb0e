package com.meldevo.media;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the latest video frame with OpenGL ES 2.0: the frame's luma plane (the first
 * width*height bytes of an NV21/YUV420 frame) as a texture on a quad turned by the rotation
 * calculator, centred, or cropped to fill the view when the subclass asks for it. Subclasses fill
 * the frame fields under frameLock and call onSurfaceCreated, onSurfaceChanged and
 * onDrawGL20Frame from the GL thread.
 */
public abstract class VideoOutCameraGL20Render {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  float y = texture2D(sTexture, vTexCoord).r;\n"
            + "  gl_FragColor = vec4(y, y, y, 1.0);\n"
            + "}\n";
    /** x, y, z, u, v for four corners, clockwise from bottom left. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f, 1f,
            -1f, 1f, 0f, 0f, 0f,
            1f, 1f, 0f, 1f, 0f,
            1f, -1f, 0f, 1f, 1f,
    };

    /** Whether a new output starts cropped to fill its view (set from the app's resources). */
    public static boolean IS_FULLSCREEN_DEFAULT;

    protected final RotationCalculator calculator = new RotationCalculator();
    protected final FrameLock frameLock = new FrameLock();
    /** The latest frame, replaced by the frame thread. */
    protected ByteBuffer dataBuffer;
    protected boolean frameEnqueued;
    protected boolean isRequestRotation = true;
    protected boolean isUsingCroppingCenter = IS_FULLSCREEN_DEFAULT;
    protected boolean clearBgEveryTime = true;
    protected int mVideoWidth;
    protected int mVideoHeight;
    /** The square background the frame is placed on. */
    protected int mWidth;
    protected int mHeight;
    protected int mScreenWidth;
    protected int mScreenHeight;

    private final float[] vertices = QUAD.clone();
    private FloatBuffer vertexBuffer;
    private int program;
    private int texture;
    private boolean drawBackground = true;

    /** Places the frame in the middle of its background. */
    protected void setGravity() {
        calculator.setBackgroundDimens(mWidth, mHeight);
        isRequestRotation = true;
    }

    /** Clears the background on the next frame drawn. */
    protected void forceDrawBg() {
        drawBackground = true;
    }

    protected void onSurfaceCreated() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        drawBackground = true;
    }

    protected void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        isRequestRotation = true;
        drawBackground = true;
    }

    protected void onDrawGL20Frame() {
        frameLock.lock();
        try {
            if (drawBackground || clearBgEveryTime) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                drawBackground = false;
            }
            if (dataBuffer == null || mVideoWidth == 0 || mVideoHeight == 0) {
                return;
            }
            if (isRequestRotation) {
                layoutQuad();
                isRequestRotation = false;
            }
            dataBuffer.position(0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mVideoWidth, mVideoHeight, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, dataBuffer);
            frameEnqueued = false;
        } finally {
            frameLock.unlock();
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
    }

    /** Turns the quad by the frame's rotation and scales it to fit, or to fill when cropping. */
    private void layoutQuad() {
        System.arraycopy(QUAD, 0, vertices, 0, QUAD.length);
        calculator.applyGL20Rotation(vertices);
        boolean turned = calculator.getRotationAngle() % 180 != 0;
        float videoW = turned ? mVideoHeight : mVideoWidth;
        float videoH = turned ? mVideoWidth : mVideoHeight;
        float sx = 1f;
        float sy = 1f;
        if (mScreenWidth > 0 && mScreenHeight > 0 && videoW > 0 && videoH > 0) {
            float videoAspect = videoW / videoH;
            float screenAspect = (float) mScreenWidth / mScreenHeight;
            boolean wider = videoAspect > screenAspect;
            if (wider != isUsingCroppingCenter) {
                sy = screenAspect / videoAspect;
            } else {
                sx = videoAspect / screenAspect;
            }
        }
        for (int i = 0; i < 4; i++) {
            vertices[i * 5] *= sx;
            vertices[i * 5 + 1] *= sy;
        }
        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertexBuffer.position(0);
        vertexBuffer.put(vertices);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
