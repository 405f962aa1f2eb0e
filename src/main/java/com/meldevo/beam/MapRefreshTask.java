/*
 * Handler job posted by MapLongClickListener that refreshes the location of that listener's V2
 * publish activity.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class MapRefreshTask extends SafeRunnable {
    final MapLongClickListener listener;

    MapRefreshTask(MapLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void doRun() {
        this.listener.activity.refreshLocation();
    }
}
