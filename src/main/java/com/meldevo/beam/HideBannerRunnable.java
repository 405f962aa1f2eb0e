/*
 * When run, sets the location area of the refresher's activity to GONE, removing it from the
 * layout.
 */
package com.meldevo.beam;

import android.view.View;

class HideBannerRunnable implements Runnable {
    final EnrichedCallRefresher outer;
    
    HideBannerRunnable(EnrichedCallRefresher outer) {
        this.outer = outer;
    }
    
    @Override
    public void run() {
        outer.activity.locationArea.setVisibility(View.GONE);
    }
}
