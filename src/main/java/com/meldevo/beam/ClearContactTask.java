/*
 * Rebuilds the contact card's service UI with initServiceUI(false), then has ContactHelper
 * discover capabilities for the fragment's contact through the activity's content resolver.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.SafeRunnable;

class ClearContactTask extends SafeRunnable {
    final ContactCardFragment fragment;

    ClearContactTask(ContactCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        this.fragment.initServiceUI(false);
        ContactHelper.discoverCapabilities(this.fragment.getActivity().getContentResolver(), this.fragment.contact);
    }
}
