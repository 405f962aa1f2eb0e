package com.meldevo.media;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards the latest frame shared by the thread that delivers frames and the one that encodes or
 * draws them. Holding one frame only: a new frame replaces one not yet taken.
 */
class FrameLock extends ReentrantLock {
    private byte[] frame;
    private int size;
    private boolean hasData;
    /** Capture time of the held frame, in milliseconds. */
    long timestamp;
    int rotation;

    /** Copies the frame in, with its capture time and rotation. */
    void setFrame(byte[] data, long timestamp, int rotation) {
        lock();
        try {
            if (frame == null || frame.length < data.length) {
                frame = new byte[data.length];
            }
            System.arraycopy(data, 0, frame, 0, data.length);
            size = data.length;
            this.timestamp = timestamp;
            this.rotation = rotation;
            hasData = true;
        } finally {
            unlock();
        }
    }

    boolean hasData() {
        lock();
        try {
            return hasData;
        } finally {
            unlock();
        }
    }

    /** Puts the held frame into the buffer (as much as fits) and takes it; returns the bytes put. */
    int copyFrame(ByteBuffer buffer) {
        lock();
        try {
            if (!hasData) {
                return 0;
            }
            int n = Math.min(size, buffer.remaining());
            buffer.put(frame, 0, n);
            hasData = false;
            return n;
        } finally {
            unlock();
        }
    }

    void clear() {
        lock();
        try {
            hasData = false;
            size = 0;
        } finally {
            unlock();
        }
    }
}
