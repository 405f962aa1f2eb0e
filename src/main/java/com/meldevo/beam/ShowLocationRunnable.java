/*
 * Writes the given location into the view with id location, then makes the location area visible.
 * HideBannerRunnable and HideLoadingRunnable hide that area again.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

class ShowLocationRunnable implements Runnable {
    final EnrichedCallRefresher outer;
    final String location;
    
    ShowLocationRunnable(EnrichedCallRefresher outer, String location) {
        this.outer = outer;
        this.location = location;
    }
    
    @Override
    public void run() {
        TextView tv = (TextView) outer.activity.findViewById(R.id.location);
        tv.setText(location);
        outer.activity.locationArea.setVisibility(View.VISIBLE);
    }
}
