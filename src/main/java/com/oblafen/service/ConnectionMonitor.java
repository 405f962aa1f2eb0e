/*
 * Listens for connectivity changes while the service runs and tells the native client on each one.
 * It also sends statistics-upload, active-user and media-eject intents to their controllers. The
 * last registered monitor is reachable through a static field, which unregister clears only when
 * it still points at the monitor being removed. Every broadcast passes through onReceive, which
 * catches any throwable.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblafen.service.controller.OblafenController;
import com.oblafen.service.statistics.StatisticsController;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.config.AppSettings;

public class ConnectionMonitor extends BroadcastReceiver {

    /** The monitor the running service registered, if any. */
    private static ConnectionMonitor instance;

    /**
     * Null before any register call, and again after the registered monitor unregisters.
     */
    public static ConnectionMonitor getInstance() {
        return instance;
    }

    /**
     * Registers this monitor for connectivity changes while the service runs; it is then the one
     * getInstance returns.
     */
    public void register(Context context, AppSettings config) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        instance = this;
    }

    public void unregister(Context context) {
        // Leaves the static reference alone if a newer monitor has replaced it. unregisterReceiver
        // throws when this receiver was never registered; that error is printed and ignored.
        if (instance == this) {
            instance = null;
        }
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The client got its connection back: steps that failed for want of a connection are retried.
     */
    public void handleReconnected() {
        Log.logDebug("ConnectionMonitor: handleReconnected");
        OblafenApiController controller = OblafenApiController.getInstance();
        // Nothing happens when no controller instance exists.
        if (controller != null) {
            controller.onDataConnectionAvailable();
        }
    }

    public void onReceive(final Context context, final Intent intent) {
        try {
            // A null action makes handleBroadcast throw; this catch keeps that and any other
            // failure inside the receiver.
            handleBroadcast(context, intent);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    private void handleBroadcast(final Context context, final Intent intent) {
        final String action = intent.getAction();

        Log.logDebug("ConnectionMonitor: onReceive: action=", action);

        // register subscribes only to CONNECTIVITY_ACTION; the remaining branches handle actions
        // that filter does not include.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            try {
                // The network info is read only for logging, and its own catch makes sure the
                // client is still notified if reading it fails.
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                Log.logDebug("ConnectionMonitor: onReceive: EXTRA_NETWORK_INFO=", networkInfo);
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
            OblafenClient clientImpl = OblafenController.getClientImpl();
            if (clientImpl != null) {
                // The client is notified on every connectivity broadcast, whatever the network
                // info says.
                clientImpl.notifyConnectionChanged(-1);
                Log.logDebug("ConnectionMonitor: onReceive: notifyConnectionChanged invoked");
            }
        } else if ("com.meldevo.beam.stat".equals(action)) {
            StatisticsController.triggerUpload(context);
        } else if ("com.meldevo.beam.activeuser".equals(action)) {
            StatisticsController.sendActiveUserNow(context);
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            // storage ejected: shut down tracing
            OblafenApiController controller = OblafenApiController.getInstance();
            if (controller != null) {
                controller.shutdownTracing();
            }
        }
    }
}
