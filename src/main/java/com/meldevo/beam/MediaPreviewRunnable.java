/*
 * Runnable that asks the owning fragment to update its audio progress display.
 */
package com.meldevo.beam;

class MediaPreviewRunnable implements Runnable {
    
    MediaPreviewFragment owner;
    
    MediaPreviewRunnable(MediaPreviewFragment owner) {
        this.owner = owner;
    }

    public void run() {
        owner.updateAudioProgress();
    }
}
