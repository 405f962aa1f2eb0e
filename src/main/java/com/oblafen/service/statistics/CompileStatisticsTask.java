/*
 * A runnable that, when run, calls compileStatistics on the stored controller with the stored
 * context and discards the boolean result; runCompileStat posts it to ThreadManager.
 */
package com.oblafen.service.statistics;

import android.content.Context;

import com.meldevo.utils.SafeRunnable;

class CompileStatisticsTask extends SafeRunnable {

    final StatisticsController controller;
    final Context appContext;

    CompileStatisticsTask(StatisticsController sc, Context appContext) {
        this.controller = sc;
        this.appContext = appContext;
    }

    @Override
    public void doRun() {
        controller.compileStatistics(appContext);
    }
}
