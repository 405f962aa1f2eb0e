/*
 * A deferred call into sendActiveUserRequest: queueActiveUserRequest hands it to
 * ThreadManager.execute, and running it builds and posts the active user report using the
 * application context it holds.
 */
package com.oblafen.service.statistics;

import android.content.Context;

import com.meldevo.utils.SafeRunnable;

class SendActiveUserTask extends SafeRunnable {

    final StatisticsController controller;
    final Context appContext;

    SendActiveUserTask(StatisticsController statisticsController, Context appContext) {
        this.controller = statisticsController;
        this.appContext = appContext;
    }

    @Override
    public void doRun() {
        controller.sendActiveUserRequest(appContext);
    }
}
