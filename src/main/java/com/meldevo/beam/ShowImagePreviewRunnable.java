/*
 * Switches the enriched call preview to image mode: hides the audio label and shows the image view
 * before any bitmap arrives.
 */
package com.meldevo.beam;

import android.view.View;

class ShowImagePreviewRunnable implements Runnable {
    final DisplayEnrichedInfoRunnable outer;
    ShowImagePreviewRunnable(DisplayEnrichedInfoRunnable outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        outer.activity.previewAudio.setVisibility(View.GONE);
        outer.activity.previewImage.setVisibility(View.VISIBLE);
    }
}
