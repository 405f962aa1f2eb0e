/*
 * UI-thread job that blanks the address text view of the activity behind the given
 * UpdateLocationUITask, which posts it in mode 1.
 */
package com.meldevo.beam;

import android.widget.TextView;

import com.meldevo.utils.SafeRunnable;

class ClearAddressUiTask extends SafeRunnable {
    final UpdateLocationUITask task;

    ClearAddressUiTask(UpdateLocationUITask task) {
        this.task = task;
    }

    @Override
    public void doRun() {
        ((TextView) this.task.activity.findViewById(R.id.address)).setText("");
    }
}
