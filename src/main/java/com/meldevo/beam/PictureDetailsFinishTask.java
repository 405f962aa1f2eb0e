/*
 * Runnable that finishes the picture details activity when it runs.
 */
package com.meldevo.beam;

class PictureDetailsFinishTask implements Runnable {
    
    PictureDetailsActivity activity;
    
    PictureDetailsFinishTask(PictureDetailsActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.finish();
    }
}
