package com.meldevo.mms.data;

/**
 * Implemented by the screen that shows an SMS/MMS conversation: told of the composer's and the
 * media recorder's state changes.
 */
public interface ChatViewListener {
    void onFullScreenChanged(boolean isFullScreen);

    void onTypingStarted();

    void onTypingStopped();

    void onRecordingStarted();

    void onRecordingStopped();

    void onTabSelected(int tab);
}
