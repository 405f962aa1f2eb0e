/*
 * Posted by MapLongClickListener2 to the activity's handler; it runs refreshLocation on the
 * activity its parent listener holds.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class MapUpdateTask extends SafeRunnable {
    final MapLongClickListener2 parent;

    MapUpdateTask(MapLongClickListener2 parent) {
        this.parent = parent;
    }

    @Override
    public void doRun() {
        parent.activity.refreshLocation();
    }
}
