package com.meldevo.emoji.capture;

/**
 * The screen a new avatar is captured and sent from: told of the progress steps and whether the
 * avatar went through.
 */
public interface CaptureCallback {
    void onCaptured();

    void onCaptureFailed();

    void onProgress(int messageRes);

    void onProgressDone();
}
