package com.oblafen.service.tasks;

import android.content.Context;

import com.oblafen.service.BatteryMonitor;
import com.oblafen.service.controller.OblafenController;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.config.AppSettings;

/**
 * Third step of the service: signs the client in and waits until it is signed in. Fault ids: 5 no
 * client, 11 battery too low, 10 signed out, 21 sign-in refused or failed, 23 no answer in time.
 */
public class SignInTask extends ServiceTask {

    /** Milliseconds the task waits for the sign-in. */
    static final long TIMEOUT = 60000L;

    /** Client connection states. */
    static final int STATE_SIGNED_IN = 2;
    static final int STATE_SIGNED_OUT = 4;
    static final int STATE_TERMINATED = 5;

    private final Context context;
    private final AppSettings config;
    private final BatteryMonitor batteryMonitor;
    private final RegistrationListener listener;

    /** Read by the controller when the sign-in fails. */
    public int debugErrorCode;

    public SignInTask(Context context, AppSettings config, BatteryMonitor batteryMonitor,
            RegistrationListener listener) {
        this.context = context;
        this.config = config;
        this.batteryMonitor = batteryMonitor;
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.log("SignInTask: run");
        if (batteryMonitor != null && batteryMonitor.isBatteryTooLow()) {
            fail(11, "Battery too low", 0);
            return;
        }
        OblafenClientImpl client = OblafenController.getClientImpl();
        if (client == null) {
            fail(5, "No client", 0);
            return;
        }
        try {
            if (client.getConnectionState() != STATE_SIGNED_IN) {
                client.signIn();
            }
        }
        catch (OblafenException e) {
            e.printStackTrace();
            fail(21, "Sign-in failed: " + e.getMessage(), 0);
            return;
        }
        long deadline = System.currentTimeMillis() + TIMEOUT;
        // The client leaves the signed-out state only once it has begun signing in.
        boolean started = false;
        while (true) {
            int state = client.getConnectionState();
            if (state == STATE_SIGNED_IN) {
                break;
            }
            if (state != STATE_SIGNED_OUT && state != 0) {
                started = true;
            }
            if (state == STATE_TERMINATED || (started && state == STATE_SIGNED_OUT)) {
                fail(10, "Signed out", state);
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail(23, "Sign-in timed out", 408);
                return;
            }
            if (!pause()) {
                return;
            }
        }
        if (!isCancelled()) {
            listener.onRegistrationSucceeded();
        }
    }

    private void fail(int faultId, String info, int debugCode) {
        Log.log("SignInTask: failed: faultId=", faultId, ", info=", info);
        debugErrorCode = debugCode;
        if (!isCancelled()) {
            listener.onRegistrationFailed(faultId, info);
        }
    }
}
