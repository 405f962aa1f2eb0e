/*
 * UI-thread job that makes a ReverseGeocodeTask's address view visible and fills it with the
 * joined address text that task built.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ShowAddressTask extends SafeRunnable {
    final ReverseGeocodeTask task;
    final StringBuilder text;

    ShowAddressTask(ReverseGeocodeTask task, StringBuilder text) {
        this.task = task;
        this.text = text;
    }

    @Override
    public void doRun() {
        this.task.addressView.setVisibility(View.VISIBLE);
        this.task.addressView.setText(this.text.toString());
    }
}
