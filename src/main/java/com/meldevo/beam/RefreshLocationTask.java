/*
 * Refreshes MyLocationActivity's group button, then either shows the group's locations with
 * showMap passed on or, when no group is showing, marks the map with false.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshLocationTask extends SafeRunnable {
    final MyLocationActivity activity;
    final boolean showMap;

    RefreshLocationTask(MyLocationActivity activity, boolean showMap) {
        this.activity = activity;
        this.showMap = showMap;
    }

    @Override
    public void doRun() {
        this.activity.refreshShowGroupButton();
        if (this.activity.showingGroup) {
            this.activity.showGroupLocations(this.showMap);
            return;
        }
        this.activity.markMap(false);
    }
}
