/*
 * UI-thread job that removes a ReverseGeocodeTask's address view from the layout (GONE) when no
 * address was found for its coordinates.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class HideAddressTask extends SafeRunnable {
    final ReverseGeocodeTask task;

    HideAddressTask(ReverseGeocodeTask task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        this.task.addressView.setVisibility(View.GONE);
    }
}
