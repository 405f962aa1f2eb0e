/*
 * Hides the subject, location, priority and image views of the incoming call activity; the
 * refresher posts it when no stored call info exists.
 */
package com.meldevo.beam;

import android.view.View;

class HideInfoViewsTask implements Runnable {

    final EnrichedCallRefresher refresher;

    HideInfoViewsTask(EnrichedCallRefresher refresher) {
        this.refresher=refresher;
    }


    @Override
    public void run() {
        refresher.activity.subjectArea.setVisibility(View.GONE);
        refresher.activity.locationArea.setVisibility(View.GONE);
        refresher.activity.priorityView.setVisibility(View.GONE);
        refresher.activity.callImageView.setVisibility(View.GONE);
    }
}
