/*
 * SafeRunnable that reports its slot index to the fragment's tab listener through onSlotChanged
 * when run.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class TabSelectTask extends SafeRunnable{

    final DialerTabFragment fragment;
    final int tabIndex;

    TabSelectTask(DialerTabFragment fragment, int tabIndex) {
        this.fragment=fragment;
        this.tabIndex=tabIndex;
    }


    @Override
    public void doRun() {
        fragment.tabListener.onSlotChanged(tabIndex);
    }
}
