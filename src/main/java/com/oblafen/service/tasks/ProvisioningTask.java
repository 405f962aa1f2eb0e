package com.oblafen.service.tasks;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;

/**
 * Second step of the service: makes sure the client holds its provisioning, starting it when it
 * has none, and waits for it. Fault ids: 5 no client, 16 provisioning did not end in time.
 */
public class ProvisioningTask extends ServiceTask {

    /** Milliseconds the task waits for the provisioning. */
    static final long TIMEOUT = 60000L;

    private final AppSettings config;
    private final NetworkConfig deviceConfig;
    private final ServiceController controller;

    /** Read by the controller when the task fails. */
    public int debugErrorCode;
    public String errorTitle;
    public String errorMessage;

    public ProvisioningTask(AppSettings config, NetworkConfig deviceConfig, ServiceController controller) {
        this.config = config;
        this.deviceConfig = deviceConfig;
        this.controller = controller;
    }

    @Override
    public void run() {
        Log.log("ProvisioningTask: run");
        OblafenClientImpl client = OblafenController.getClientImpl();
        if (client == null) {
            fail(5, "No client", 0);
            return;
        }
        if (!client.isProvisioned()) {
            OblafenController.getInstance().setIdentityAndProvision(deviceConfig, null, null, null);
        }
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (!client.isProvisioned()) {
            if (System.currentTimeMillis() > deadline) {
                fail(16, "Provisioning timed out", 408);
                return;
            }
            if (!pause()) {
                return;
            }
        }
        if (!isCancelled()) {
            controller.onProvisioningSucceeded();
        }
    }

    private void fail(int faultId, String info, int debugCode) {
        Log.log("ProvisioningTask: failed: faultId=", faultId, ", info=", info);
        debugErrorCode = debugCode;
        errorTitle = "Provisioning";
        errorMessage = info;
        if (!isCancelled()) {
            controller.onProvisioningFailed2(faultId, info);
        }
    }
}
