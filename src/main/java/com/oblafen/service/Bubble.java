package com.oblafen.service;

import android.content.Intent;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

/**
 * Carries out the commands the service is started with: sign in, sign out, log and trace
 * capture.
 */
class Bubble {

    static final String ACTION_SERVICE = "com.oblafen.service";
    static final String ACTION_SIGN_IN = "com.oblafen.service.SIGN_IN";
    static final String ACTION_SIGN_OUT = "com.oblafen.service.SIGN_OUT";
    static final String ACTION_START_LOGS = "com.meldevo.logger.START_LOGS";
    static final String ACTION_STOP_LOGS = "com.meldevo.logger.STOP_LOGS";
    static final String ACTION_START_PCAP = "com.meldevo.logger.START_PCAP";
    static final String ACTION_STOP_PCAP = "com.meldevo.logger.STOP_PCAP";

    final OblafenService service;

    Bubble(OblafenService service) {
        this.service = service;
    }

    void handleIntent(Intent intent) {
        String action = intent.getAction();
        Log.log("OblafenService: handleIntent: action=", action);
        try {
            if (ACTION_SERVICE.equals(action)) {
                // A wake-up, e.g. from a push message: starts the service if it is not running.
                service.startSession(false);
            }
            else if (ACTION_SIGN_IN.equals(action)) {
                service.startSession(true);
            }
            else if (ACTION_SIGN_OUT.equals(action)) {
                service.signOut();
            }
            else if (ACTION_START_LOGS.equals(action)) {
                service.startLogCapture();
            }
            else if (ACTION_STOP_LOGS.equals(action)) {
                service.stopLogCapture();
            }
            else if (ACTION_START_PCAP.equals(action) || ACTION_STOP_PCAP.equals(action)) {
                OblafenClientImpl client = OblafenController.getClientImpl();
                if (client != null) {
                    if (ACTION_START_PCAP.equals(action)) {
                        client.startPcapTrace();
                    }
                    else {
                        client.stopPcapTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
