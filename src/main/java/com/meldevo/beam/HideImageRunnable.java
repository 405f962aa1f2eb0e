/*
 * When run, sets the call image view of the refresher's activity to GONE, removing it from the
 * layout.
 */
package com.meldevo.beam;

import android.view.View;

class HideImageRunnable implements Runnable {
    final EnrichedCallRefresher outer;
    
    HideImageRunnable(EnrichedCallRefresher outer) {
        this.outer = outer;
    }
    
    @Override
    public void run() {
        outer.activity.callImageView.setVisibility(View.GONE);
    }
}
