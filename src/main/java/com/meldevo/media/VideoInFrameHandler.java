package com.meldevo.media;

/**
 * Takes video frames: set up once with the frame geometry, then handed each frame, then
 * released.
 */
public interface VideoInFrameHandler {
    void init(int deviceId, int width, int height, String format);

    /** Returns whether the frame was taken. */
    boolean onVideoFrame(byte[] data, boolean waitAllowed, int rotation, int cameraId);

    void release();
}
