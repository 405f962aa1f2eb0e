package com.oblafen.service.flootingwindow;

/**
 * What the video call of the floating window asks of the window.
 */
public interface CallCallback {

    /** The call is over: the window is to close. */
    void onCallFinished();
}
