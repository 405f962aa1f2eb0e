package com.oblafen.service;

/**
 * Runnable that passes the command string to OblafenService.showToast.
 */
class ServiceCommandTask implements Runnable {

    ServiceCommandTask(OblafenService service, String command) {
        this.service = service;
        this.command = command;
    }

    @Override
    public void run() {
        service.showToast(command);
    }

    final OblafenService service;
    final String command;
}
