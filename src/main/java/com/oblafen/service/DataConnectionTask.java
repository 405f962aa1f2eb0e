/*
 * Wraps the controller's data-connection handler in a SafeRunnable, so a scheduler can call
 * onDataConnectionAvailable on the stored controller.
 */
package com.oblafen.service;

import com.meldevo.utils.SafeRunnable;

class DataConnectionTask extends SafeRunnable {
    final OblafenApiController controller;

    DataConnectionTask(OblafenApiController controller) {
        this.controller = controller;
    }

    @Override
    public void doRun() {
        controller.onDataConnectionAvailable();
    }
}
