package com.meldevo.emoji;

import java.util.TimerTask;

/**
 * Checks the calendar again when the next event begins or the current one ends.
 */
class CalendarTimerTask extends TimerTask {
    final CalendarWatcher watcher;

    CalendarTimerTask(CalendarWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.onChange(false);
    }
}
