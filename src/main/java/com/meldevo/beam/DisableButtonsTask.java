/*
 * Run on the UI thread by PresencePublishTimerTask to disable the presence icon and status text
 * while a changed profile is being published.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DisableButtonsTask extends SafeRunnable {
    final PresencePublishTimerTask task;

    DisableButtonsTask(PresencePublishTimerTask publishProfileTask) {
        this.task = publishProfileTask;
    }

    @Override
    public void doRun() {
        this.task.screen.presenceIcon.setEnabled(false);
        this.task.screen.statusDescText.setEnabled(false);
    }
}
