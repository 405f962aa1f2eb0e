/*
 * Sets the location area of the refresher's activity to GONE, the same effect as
 * HideBannerRunnable.
 */
package com.meldevo.beam;

import android.view.View;

class HideLoadingRunnable implements Runnable {
    final EnrichedCallRefresher outer;
    
    HideLoadingRunnable(EnrichedCallRefresher outer) {
        this.outer = outer;
    }
    
    @Override
    public void run() {
        outer.activity.locationArea.setVisibility(View.GONE);
    }
}
