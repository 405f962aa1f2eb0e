package com.meldevo.media;

/**
 * Told of the remote video shown: its size, each ready frame and when video first shows;
 * asked for the display rotation.
 */
public interface VideoOutListener {
    void onVideoSize(int width, int height, int rotation);

    void onFrameReady();

    void onVideoReady();

    int getDisplayRotation();
}
