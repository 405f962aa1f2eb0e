/*
 * Posted to the UI handler once RcsUidLoadTask finishes, telling the activity that its UID maps
 * have been rebuilt.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RcsLoadCallback extends SafeRunnable {
    final RcsUidLoadTask loader;

    RcsLoadCallback(RcsUidLoadTask loader) {
        this.loader = loader;
    }

    @Override
    public void doRun() {
        loader.activity.onRcsUidMapLoaded();
    }
}
