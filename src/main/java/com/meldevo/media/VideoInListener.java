package com.meldevo.media;

/**
 * Told of the camera capture's state; asked for the display rotation to turn the camera by.
 */
public interface VideoInListener {
    int getDisplayRotation();

    void onResolutionChanged(int width, int height);

    void onCameraReady();
}
