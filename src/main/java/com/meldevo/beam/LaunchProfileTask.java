/*
 * Refreshes the back-to-call bar on the profile activity, passing the activity as both arguments.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class LaunchProfileTask extends SafeRunnable {
    
    ProfileActivity activity;
    
    LaunchProfileTask(ProfileActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        TimeFormatter.refreshBackToCallBar(activity, activity);
    }
}
