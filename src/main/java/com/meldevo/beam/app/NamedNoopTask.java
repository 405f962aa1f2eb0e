/*
 * A task that does nothing when run and keeps only the name it was given.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.SafeRunnable;

public class NamedNoopTask extends SafeRunnable {
    //region public
    public NamedNoopTask(String taskName) {
        this.name = taskName;
    }

    @Override
    public void doRun() {
    }
    //endregion

    //region private
    private final String name;
    //endregion
}
