/*
 * Checks whether any of the fragment's buddy URIs is blocked and passes that boolean to
 * refreshBlockState.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.SafeRunnable;

class ReloadNumbersTask extends SafeRunnable {
    final ContactCardFragment fragment;

    ReloadNumbersTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        this.fragment.refreshBlockState(ContactHelper.hasBlockedUri(this.fragment.buddyUris));
    }
}
