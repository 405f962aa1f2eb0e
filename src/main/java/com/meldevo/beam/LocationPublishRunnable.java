package com.meldevo.beam;

/**
 * Posted to the UI thread when a share starts: brings the mode buttons of the screen up to date.
 */
class LocationPublishRunnable implements Runnable {
    final LocationPublishActivity activity;

    LocationPublishRunnable(LocationPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateMode();
    }
}
