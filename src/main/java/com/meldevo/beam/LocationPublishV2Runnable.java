package com.meldevo.beam;

/**
 * Posted to the UI thread when a share starts: brings the mode buttons of the screen up to date.
 */
class LocationPublishV2Runnable implements Runnable {
    final LocationPublishV2Activity activity;

    LocationPublishV2Runnable(LocationPublishV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateMode();
    }
}
