/*
 * Clears declineOnStop before finishing the video offer activity, so the flag is already false
 * when the activity goes through its stop.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoOfferDeclineTask extends SafeRunnable {
    final VideoOfferActivity activity;

    VideoOfferDeclineTask(VideoOfferActivity videoofferactivity) {
        super();
        activity = videoofferactivity;
    }

    @Override
    public void doRun() {
        activity.declineOnStop = false;
        activity.finish();
    }
}
