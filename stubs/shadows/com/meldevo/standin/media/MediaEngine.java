// Part of the stand-in for the media engine inside libBeamMeTo (and the codec libraries that
// CapsProvider loads): it counts the audio and video the app hands it and keeps the devices the
// app attached. Nothing is encoded; no media reaches the network.
package com.meldevo.standin.media;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;

public final class MediaEngine {

    static volatile Context audioContext;
    static volatile Context videoContext;
    static final AtomicLong audioBytesRecorded = new AtomicLong();
    static final AtomicLong videoFramesIn = new AtomicLong();
    static final AtomicLong videoFramesEncoded = new AtomicLong();
    static final AtomicLong peers = new AtomicLong(1);

    private MediaEngine() {
    }

    static void reset() {
        audioContext = null;
        videoContext = null;
        audioBytesRecorded.set(0);
        videoFramesIn.set(0);
        videoFramesEncoded.set(0);
    }

    public static long getAudioBytesRecorded() {
        return audioBytesRecorded.get();
    }

    public static long getVideoFramesIn() {
        return videoFramesIn.get();
    }
}
