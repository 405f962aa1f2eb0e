/*
 * Refreshes the back-to-call bar for ContactPickerFragment2's activity, the same work
 * ContactPickerRefreshTask does for ContactPickerFragment.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ListRefreshTask extends SafeRunnable {

    final ContactPickerFragment2 fragment;

    ListRefreshTask(ContactPickerFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        TimeFormatter.refreshBackToCallBar(fragment.getActivity(), fragment);
    }

}
