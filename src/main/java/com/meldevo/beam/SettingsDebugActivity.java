/*
 * Provides a debug settings screen whose four rows toggle logging, toggle pcap recording, send
 * debug information and open a crash test dialog. A settings service is bound in onStart and
 * unbound in onStop; the connection object supplies the remote interface that togglePcap uses when
 * present. Both toggles read the checkbox value already saved in the default shared preferences
 * and send a matching start or stop action to OblafenService.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.oblafen.service.OblafenService;
import com.oblafen.service.logger.ServiceUtils;
import com.oblafen.service.remote.RemoteServiceInterface;

import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;

public class SettingsDebugActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    public static void start(Context ctx) {
        Intent i = new Intent(ctx, SettingsDebugActivity.class);
        ctx.startActivity(i);
    }

    /**
     * togglePcap uses this when set; it stays null until the service connection arrives.
     */
    RemoteServiceInterface settingsService;
    /**
     * Created in each onStart and cleared after unbinding in onStop, so each bind is unbound only
     * once.
     */
    DebugPcapServiceConnection conn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_debug);
        Preference toggleLogPref = findPreference("USER_PREF_TOGGLE_LOGGING_KEY");
        toggleLogPref.setOnPreferenceClickListener(this);

        Preference sendDebugInfoPref = findPreference("SETTING_SEND_DEBUG_INFO_KEY");
        sendDebugInfoPref.setOnPreferenceClickListener(this);

        Preference togglePcapPref = findPreference("USER_PREF_TOGGLE_PCAP_KEY");
        togglePcapPref.setOnPreferenceClickListener(this);

        Preference debugCrashPref = findPreference("SETTING_DEBUG_CRASH");
        debugCrashPref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service is bound by action string, and BIND_AUTO_CREATE creates it if it is not
        // already running.
        Intent intent = new Intent("com.oblafen.service.settings");
        conn = new DebugPcapServiceConnection(this);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (conn != null) {
            unbindService(conn);
            conn = null;
        }
    }

    /**
     * handled is never set, so every click returns false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;
        if (preference.getKey().equals("USER_PREF_TOGGLE_LOGGING_KEY")) {
            toggleLogging();
        } else if (preference.getKey().equals("USER_PREF_TOGGLE_PCAP_KEY")) {
            togglePcap();
        } else if (preference.getKey().equals("SETTING_SEND_DEBUG_INFO_KEY")) {
            sendDebugInfo();
        } else if (preference.getKey().equals("SETTING_DEBUG_CRASH")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Click on Crash to simulate a crash of the application. This is used to verify the crash info collection in CAP.");
            alert.setPositiveButton("Crash", new DebugCrashClickListener(this));
            alert.setNegativeButton("Cancel", new DebugDismissClickListener(this));

            final AlertDialog dialog = alert.create();
            dialog.show();
        }
        return handled;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    private void toggleLogging() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The checkbox has already toggled and saved its state before this click handler runs, so
        // this value is the new state; writing it back leaves the store unchanged.
        boolean value = prefs.getBoolean("USER_PREF_TOGGLE_LOGGING_KEY", false);
        Intent startLogService = new Intent(this, OblafenService.class);
        // If value is true then start logs, else stop logs
        if (true == value) {
            startLogService.setAction("com.meldevo.logger.START_LOGS");
        } else {
            startLogService.setAction("com.meldevo.logger.STOP_LOGS");
        }
        startService(startLogService);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("USER_PREF_TOGGLE_LOGGING_KEY", value);
        editor.apply();
    }

    private void togglePcap() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean value = prefs.getBoolean("USER_PREF_TOGGLE_PCAP_KEY", false);

        Intent startLogService = new Intent(this,OblafenService.class);
        // If value is true then start pcap, else stop pcap
        if (true == value) {
            // If the service connection has not arrived yet, the remote setting is skipped but the
            // service action is still sent; a RemoteException is printed and the action still goes
            // out.
            try {
                if (settingsService != null) {
                    settingsService.setSetting("oblafen_record_pcap_trace", "true");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            startLogService.setAction("com.meldevo.logger.START_PCAP");
        } else {
            try {
                if (settingsService != null) {
                    settingsService.setSetting("oblafen_record_pcap_trace", "false");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            startLogService.setAction("com.meldevo.logger.STOP_PCAP");
        }
        startService(startLogService);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("USER_PREF_TOGGLE_PCAP_KEY", value);
        editor.apply();
    }

    private void sendDebugInfo() {
        String  defaultEmail = ServiceUtils.getDefaultEmail(this, this.getPackageName());
        AppSettings settings = null;
        try {
            settings = NetworkConfigLoader.loadConfig("/com/meldevo/beam/app/config.xml");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Sits in the finally block, so the submit screen opens even when loading the config
            // throws, with a null recipient in that case; the default email fills both of the
            // first two arguments.
            SubmitLogCatActivity.start(this, defaultEmail, defaultEmail,
                    settings != null ? settings.debugInfoRecipient : null);
        }
    }
}
