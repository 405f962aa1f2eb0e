package com.meldevo.emoji;

/**
 * The screen that sends a new avatar as presence: shows progress while it is sent and learns
 * whether it went through.
 */
public interface PresenceAvatarCallback {
    void showProgress(int messageRes);

    void dismissProgress();

    void onSendSucceeded();

    void onSendFailed();
}
