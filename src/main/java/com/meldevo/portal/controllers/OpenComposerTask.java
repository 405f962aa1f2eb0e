/*
 * Runnable that VoiceCallHandler.onCallDiverted runs on the UI thread to start a video call from
 * the given activity to the stored remote URI through TimeFormatter.startVideoCall. Any exception
 * is printed and swallowed, so a failed start never reaches the caller.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;
import android.content.Context;

import com.meldevo.beam.TimeFormatter;
import com.meldevo.utils.SafeRunnable;

class OpenComposerTask extends SafeRunnable {
    final VoiceCallHandler owner;
    final Activity activity;
    final String remoteUri;

    OpenComposerTask(VoiceCallHandler owner, Activity activity, String remoteUri) {
        this.owner = owner;
        this.activity = activity;
        this.remoteUri = remoteUri;
    }

    @Override
    public void doRun() {
        try {
            TimeFormatter.startVideoCall((Context)this.activity, this.remoteUri, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
