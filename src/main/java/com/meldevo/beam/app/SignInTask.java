/*
 * When run, calls onSignIn on the stored activity, which must be a SignInServiceActivity, or the
 * cast throws ClassCastException.
 */
package com.meldevo.beam.app;

import android.app.Activity;

import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.utils.SafeRunnable;

class SignInTask extends SafeRunnable {
    final BeamApp app;
    final Activity activity;

    SignInTask(BeamApp app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public void doRun() {
        SignInServiceActivity callback = (SignInServiceActivity) activity;
        callback.onSignIn();
    }
}
