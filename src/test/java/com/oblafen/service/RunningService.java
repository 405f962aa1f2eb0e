package com.oblafen.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: creates OblafenService, binds it with its main action (which starts the session
 * over the engine stand-in) and runs the main looper while waiting for the service.
 */
final class RunningService {

    final ServiceController<OblafenService> controller;
    final OblafenService service;
    IBinder mainBinder;

    RunningService() {
        controller = Robolectric.buildService(OblafenService.class).create();
        service = controller.get();
    }

    RunningService bindMain() {
        mainBinder = service.onBind(new Intent("com.oblafen.service"));
        return this;
    }

    /** Runs the main looper until the controller reports the state, for at most 20 s. */
    int waitForState(int wanted) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        int state = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            OblafenApiController api = OblafenApiController.getInstance();
            state = api == null ? 0 : api.getServiceState();
            if (state == wanted) {
                break;
            }
            Thread.sleep(50);
        }
        return state;
    }

    /** Runs the main looper until check holds, for at most 10 s. */
    boolean waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    void destroy() {
        controller.destroy();
    }
}
