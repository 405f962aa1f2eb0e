/*
 * UI-thread step that copies the text last built in the duration task's shared builder into the
 * activity's duration label.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class CallDurationUpdateTask extends SafeRunnable
{
    CallDurationUpdateTask(CallDurationTask2 task) {
        this.task = task;
    }

    public void doRun() {
        this.task.activity.durationText.setText((CharSequence)this.task.durationBuilder.toString());
    }

    final CallDurationTask2 task;
}
