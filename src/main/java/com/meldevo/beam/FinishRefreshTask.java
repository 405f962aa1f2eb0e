/*
 * Ends pull-to-refresh, glows the icons, and records the glow time only when a glow was requested,
 * then resets that request.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class FinishRefreshTask extends SafeRunnable {
    final ContactCardFragment fragment;

    FinishRefreshTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        this.fragment.pullToRefresh.onRefreshComplete();
        this.fragment.glowIcons();
        if (this.fragment.animateGlow) {
            this.fragment.lastGlowTime = System.currentTimeMillis();
        }
        this.fragment.animateGlow = false;
    }
}
