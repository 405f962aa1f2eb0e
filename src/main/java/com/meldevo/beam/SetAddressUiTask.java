/*
 * UI-thread job that writes a formatted address into the address text view of the activity behind
 * the given UpdateLocationUITask, which posts it after a successful lookup.
 */
package com.meldevo.beam;

import android.widget.TextView;

import com.meldevo.utils.SafeRunnable;

class SetAddressUiTask extends SafeRunnable {
    final String addr;
    final UpdateLocationUITask task;

    SetAddressUiTask(UpdateLocationUITask task, String addr) {
        this.task = task;
        this.addr = addr;
    }

    @Override
    public void doRun() {
        ((TextView) this.task.activity.findViewById(R.id.address)).setText(this.addr);
    }
}
