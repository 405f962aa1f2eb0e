package com.oblafen.service.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblafen.service.IntentNotificationHandler;
import com.oblafen.service.controller.OblafenController;
import com.oblafen.service.controller.SettingsController;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.OblafenException;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;

/**
 * First step of the service: picks the network configuration of the device, creates the client
 * over it and hooks the service's event handlers onto it. Fault ids: 2 no data connection (the
 * service retries when one comes up), 13 no network configuration, 14 the client could not be
 * created.
 */
public class StartupTask extends ServiceTask {

    private final Context context;
    private final IntentNotificationHandler request;
    private final AppSettings config;
    private final StartupListener listener;
    private final boolean forceStartup;

    public StartupTask(Context context, IntentNotificationHandler request, AppSettings config,
            StartupListener listener, boolean forceStartup) {
        this.context = context;
        this.request = request;
        this.config = config;
        this.listener = listener;
        this.forceStartup = forceStartup;
    }

    @Override
    public void run() {
        Log.log("StartupTask: run: forceStartup=", forceStartup);
        try {
            if (!forceStartup && !hasDataConnection()) {
                fail(2, "No data connection");
                return;
            }
            NetworkConfig deviceConfig = selectConfig();
            if (deviceConfig == null) {
                fail(13, "No network configuration");
                return;
            }
            listener.setDeviceConfig(deviceConfig);
            if (isCancelled()) {
                return;
            }
            OblafenController.getInstance().init(deviceConfig, context);
            if (request != null) {
                request.registerListeners();
            }
            if (!isCancelled()) {
                listener.onStartupSequenceSucceeded();
            }
        }
        catch (OblafenException e) {
            e.printStackTrace();
            fail(14, "Client could not be created: " + e.getMessage());
        }
        catch (Throwable t) {
            t.printStackTrace();
            fail(14, String.valueOf(t));
        }
    }

    private void fail(int faultId, String info) {
        Log.log("StartupTask: failed: faultId=", faultId, ", info=", info);
        if (!isCancelled()) {
            listener.onStartupSequenceFailed(faultId, info);
        }
    }

    private boolean hasDataConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The configuration stored under SETTING_NETWORK_CONFIG; an index past the list gives the first. */
    private NetworkConfig selectConfig() {
        List all = NetworkConfigLoader.getAllConfigs(config);
        if (all.isEmpty()) {
            return null;
        }
        int index = SettingsController.getInstance().getIntSetting("SETTING_NETWORK_CONFIG", 0);
        if (index < 0 || index >= all.size()) {
            index = 0;
        }
        return (NetworkConfig) all.get(index);
    }
}
