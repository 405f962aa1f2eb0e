/*
 * Rebuilds the service UI with initServiceUI(true), refreshes presence capabilities, and clears
 * animateGlow so the next refresh finish records no glow time.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class RebuildContactCardTask extends SafeRunnable {
    final ContactCardFragment fragment;

    RebuildContactCardTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        Log.log(new Object[]{"ContactCardFragment: RebuilContactCardTask"});
        this.fragment.initServiceUI(true);
        this.fragment.refreshPresenceCaps();
        this.fragment.animateGlow = false;
    }
}
