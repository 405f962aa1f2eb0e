/*
 * Posted by ContactPickerFragment.onComplete. It refreshes the back-to-call bar for the fragment's
 * activity.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ContactPickerRefreshTask extends SafeRunnable {

    final ContactPickerFragment fragment;

    ContactPickerRefreshTask(ContactPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        TimeFormatter.refreshBackToCallBar(fragment.getActivity(), fragment);
    }

}
