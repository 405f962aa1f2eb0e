/*
 * Runs the long-lived background service that hosts the client session and hands out one binder
 * per bind action. onCreate reads the config file name from manifest metadata, loads the network
 * config and registers the battery and connectivity monitors. Binding with the main service action
 * starts the session: the API controller is built and started, and the phone listener, SMS
 * provisioning, auto-kill timer, optional log capture and statistics are switched on. signOut and
 * shutdown end the session, and onDestroy unregisters the receivers and terminates the controller;
 * start commands go to Bubble.
 */
package com.oblafen.service;

import android.aidl.nexos.INexosServiceBinder;
import android.aidl.nexos.session.ISessionServiceBinder;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.oblafen.service.controller.ControllerListener;
import com.oblafen.service.controller.OblafenController;
import com.oblafen.service.controller.SettingsController;
import com.oblafen.service.logger.LogCapture;
import com.oblafen.service.logger.OblafenLogService;
import com.oblafen.service.mock.MockConnectivity;
import com.oblafen.service.settings.SettingsServiceBinder;
import com.oblafen.service.statistics.StatisticsController;
import com.meldevo.beam.R;
import com.meldevo.beam.sketch.drawing.BitmapCache;
import com.meldevo.beam.sketch.drawing.SketchSettings;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;

public class OblafenService extends Service {

    private static final String TAG = OblafenService.class.getSimpleName();

    /**
     * Binders are created on the first bind for their action and reused afterwards; onDestroy
     * drops serviceBinder and sessionBinder, and signOut also drops sessionBinder.
     */
    private ISessionServiceBinder sessionBinder;
    private INexosServiceBinder serviceBinder;
    private INexosServiceBinder phoneBinder;
    private OblafenLogService logsBinder;
    private Bubble intentHandler;
    private IntentNotificationHandler stateHelper;
    private StatusBarHelper sessionListener;
    private Handler handler;
    private AppSettings config;
    /**
     * Name of the network config file, read from manifest metadata in onCreate; it stays null if
     * that lookup fails.
     */
    private String configFile;
    /**
     * Set only in mock-connectivity mode; onDestroy unregisters each entry.
     */
    private BroadcastReceiver[] receivers;
    private TelephonyStateListener phoneStateListener;
    private ProvisioningSMSReceiver smsReceiver;
    private ExecutionTimeoutTask autoKillTask;
    private BatteryMonitor batteryMonitor;
    private SyncAdapterHelper syncAccount;
    private ConnectionMonitor reconnectionMonitor;
    /**
     * Non-null from startLogCapture until stopLogCapture or onDestroy.
     */
    private LogCapture logCapture;

    public AppSettings getConfig() {
        return config;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // The bind action picks the binder. An action not listed here, or any exception, yields
        // null, which refuses the bind.
        IBinder binder = null;
        try {
            Log.log(new Object[]{"OblafenService: onBind"});
            String action = intent.getAction();
            Log.log("OblafenService: onBind: action = ", action);

            // Created for any bind action, so startSession can always pass it to a newly built
            // controller.
            if (serviceBinder == null) {
                serviceBinder = new INexosServiceBinder(this);
            }

            if ("com.oblafen.service".equalsIgnoreCase(action)) {
                binder = serviceBinder;
                // Starts a session without a full start. The binder is then set on the controller
                // again, which covers the case where a session was already running and
                // startSession skipped its setup.
                startSession(false);
                OblafenApiController controller = OblafenApiController.getInstance();
                if (controller != null) {
                    controller.setServiceBinder(serviceBinder);
                }
            } else if ("com.oblafen.service.phone".equalsIgnoreCase(action)) {
                if (phoneBinder == null) {
                    phoneBinder = new INexosServiceBinder(this);
                }
                binder = phoneBinder;
            } else if ("com.oblafen.service.settings".equalsIgnoreCase(action)) {
                // A new settings binder is built on every bind, unlike the other actions.
                binder = new SettingsServiceBinder(this, configFile, this);
            } else if ("com.meldevo.logger.START_LOGS".equalsIgnoreCase(action)) {
                if (logsBinder == null) {
                    logsBinder = new OblafenLogService(this);
                }
                binder = logsBinder;
            } else if ("com.oblafen.service.gaming".equalsIgnoreCase(action)) {
                Log.log(new Object[]{"OblafenService: onBind: bind to com.oblafen.service.gaming: start"});
                if (sessionBinder == null) {
                    sessionBinder = new ISessionServiceBinder();
                }
                binder = sessionBinder;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.log(new Object[]{"OblafenService: onBind: could not find binder, returning null"});
            binder = null;
        }
        return binder;
    }

    // SERVICE LIFECYCLE

    @Override
    public void onCreate() {
        super.onCreate();

        Log.TAG = "OblafenSvc";
        batteryMonitor = new BatteryMonitor();
        batteryMonitor.register(this);

        try {
            // If the bundle or the key is missing, the exception is printed and configFile stays
            // null.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            configFile = aBundle.getString("com.oblafen.service.configfile");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Handler attaches to the thread running onCreate, so work given to postMessage runs
        // on that thread.
        handler = new Handler();
        intentHandler = new Bubble(this);
        stateHelper = new IntentNotificationHandler(this);
        sessionListener = new StatusBarHelper(this);
        phoneStateListener = new TelephonyStateListener(stateHelper, this);
        smsReceiver = new ProvisioningSMSReceiver();

        try {
            // If loading throws, config stays as it was and mock mode, the log switch and the sync
            // account are all skipped.
            config = NetworkConfigLoader.loadConfig(configFile);
            if (config.useMockConnectivity) {
                MockConnectivity mock = new MockConnectivity();
                mock.register(this);
                // Kept in receivers so onDestroy can unregister the mock receiver.
                receivers = new BroadcastReceiver[]{
                        mock,
                };
            }

            boolean useLogs = !config.disableLogs;
            Log.log(new Object[]{"OblafenService: useLogs=" + useLogs});
            Log.setEnabled(useLogs);
            if (config.syncAdapterEnabled) {
                String accountName = getResources().getString(R.string.sync_adapter_account_name);
                String accountType = getResources().getString(R.string.sync_adapter_account_type);
                syncAccount = new SyncAdapterHelper(accountName, accountType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after the catch, so it is set up even when loading the config failed.
        reconnectionMonitor = new ConnectionMonitor();
        reconnectionMonitor.register(this, config);

        SketchSettings.init(this);
        BitmapCache.init(this);

        Log.log("OblafenService: onCreate: configFile=", configFile);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.log(new Object[]{"OblafenService: onLowMemory!"});
    }

    @Override
    public boolean onUnbind(Intent aIntent) {
        Log.log("OblafenService: onUnbind: intent=", aIntent);
        return super.onUnbind(aIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.log(new Object[]{"OblafenService: onDestroy"});

        if (batteryMonitor != null) {
            batteryMonitor.unregister(this);
            batteryMonitor = null;
        }

        if (reconnectionMonitor != null) {
            reconnectionMonitor.unregister(this);
            reconnectionMonitor = null;
        }

        if (smsReceiver != null) {
            smsReceiver.unregister(this);
            smsReceiver = null;
        }

        stopPhoneListener();

        if (logCapture != null) {
            logCapture.stopCapture();
            logCapture = null;
        }

        // Only the mock receiver from onCreate is in this array; the other receivers were released
        // above through their own unregister methods.
        if (receivers != null) {
            for (BroadcastReceiver receiver : receivers) {
                unregisterReceiver(receiver);
            }
        }

        serviceBinder = null;
        sessionBinder = null;

        OblafenApiController.terminate();

        Log.log(new Object[]{"OblafenService: onDestroy: done"});
    }

    private void stopPhoneListener() {
        if (phoneStateListener != null) {
            TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // LISTEN_NONE detaches the listener from the telephony manager; the field is nulled so
            // startSession creates a fresh one.
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.logDebug(new Object[]{"OblafenService: onStartCommand: flags=", Integer.valueOf(flags),
                ", startId=", Integer.valueOf(startId), ", action =", intent == null ? "null" : intent.getAction()});
        // Because of START_STICKY, the system can recreate the service after killing it and call
        // this with a null intent, which is skipped here.
        if (intent != null) {
            Log.log("OblafenService: onStartCommand: action=", intent.getAction());
            intentHandler.handleIntent(intent);
        }
        return START_STICKY;
    }

    // Sign out/in and start/stop service

    public void signOut() {
        Log.log("OblafenService: signOut: isStarted=", Boolean.valueOf(OblafenApiController.isServiceRunning()));
        try {
            // When a session runs, signs the controller out and stops the status bar listener, the
            // phone listener and statistics. The session binder and the controller instance are
            // released even if no session was running or a step threw.
            if (OblafenApiController.isServiceRunning()) {
                Log.log(new Object[]{"OblafenService: signOut", });
                OblafenApiController controller = OblafenApiController.getInstance();
                controller.signOut();
                sessionListener.stop();
                stopPhoneListener();
                StatisticsController.stop(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sessionBinder = null;
        OblafenApiController.releaseInstance();
    }

    public void startSession(boolean fullStart) {
        Log.log("OblafenService: startService: isStarted=", Boolean.valueOf(OblafenApiController.isServiceRunning()));
        try {
            // Only one session at a time: if the controller reports it is running, the call does
            // nothing.
            boolean canStart = !OblafenApiController.isServiceRunning();
            if (canStart) {
                // Order matters: the preference cache is cleared and any stale controller released
                // before init builds a new one, and every getInstance call below depends on that
                // init.
                clearPrefsCache();

                OblafenApiController.releaseInstance();
                OblafenApiController.init(getApplicationContext(), handler, this, configFile, batteryMonitor);
                sessionListener.loadSettings(SettingsController.getInstance());
                OblafenApiController.getInstance().setSessionListener(sessionListener);
                if (serviceBinder != null) {
                    OblafenApiController.getInstance().setServiceBinder(serviceBinder);
                }
                // fullStart is passed through unchanged; onBind always passes false.
                OblafenApiController.getInstance().startStartupSequence(stateHelper, fullStart);
                // Restarted for each session; startAutoKill cancels any earlier timer first.
                startAutoKill();
                if (syncAccount != null) {
                    syncAccount.registerSyncListener();
                }
                if (smsReceiver != null) {
                    smsReceiver.init(this, config);
                }
                // stopPhoneListener nulls the listener on sign-out, so a new one is made here
                // before listening for call state and data connection state.
                if (phoneStateListener == null) {
                    phoneStateListener = new TelephonyStateListener(stateHelper, this);
                }
                if (phoneStateListener != null) {
                    TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
                }
                OblafenController.getInstance().getListener().addListener((ControllerListener) sessionListener);
                // Log capture starts only when the user preference is on and the config is in test
                // mode; a capture failure does not stop the session.
                boolean doLog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("USER_PREF_TOGGLE_LOGGING_KEY", false);
                boolean isTest = config.testMode;
                Log.log(TAG, " Logger doLog = ", Boolean.valueOf(doLog), "  isTest = ", Boolean.valueOf(isTest));
                if (doLog) {
                    if (isTest) {
                        try {
                            startLogCapture();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                boolean isStatsEnabled = config.statsEnabled;
                Log.log(TAG, "OblafenService: isStatsEnabled=", Boolean.valueOf(isStatsEnabled));
                if (isStatsEnabled) {
                    StatisticsController.start(this, config);
                }
            }

        } catch (Exception e) {
            // An exception anywhere above is printed and swallowed, so the remaining startup steps
            // are skipped and the caller gets no error.
            e.printStackTrace();
        }
    }

    public void shutdown() {
        Log.log(new Object[]{"OblafenService: shutdown"});
        // Cancelled first, so no auto-kill task stays scheduled once the service stops itself.
        cancelAutoKill();
        Log.log(new Object[]{"OblafenService: shutdown: signing out"});
        // sign out client
        if (OblafenApiController.isServiceRunning()) {
            OblafenApiController.getInstance().signOut();
        }
        Log.log(new Object[]{"OblafenService: shutdown: sign out complete"});
        OblafenApiController.releaseInstance();
        Log.log(new Object[]{"OblafenService: shutdown: stopSelf"});
        super.stopSelf();
    }

    // Log capture support

    public void startLogCapture() throws IOException {
        Log.log(TAG, " startCapture");
        // An existing capture object is reused; an IOException from startCapture reaches the
        // caller before the message is posted.
        if (logCapture == null) {
            logCapture = new LogCapture(this);
        }
        logCapture.startCapture();
        postMessage("Log capture started");
    }

    public void stopLogCapture() {
        if (logCapture != null) {
            logCapture.stopCapture();
            // The file path is read before the field is cleared; afterwards getLogFilePath returns
            // null.
            postMessage("Log saved to " + logCapture.getLogFile());
            logCapture = null;
        }
    }

    public boolean isLogCapturing() {
        return logCapture == null ? false : logCapture.isCapturing();
    }

    public String getLogFilePath() {
        return logCapture == null ? null : logCapture.getLogFile();
    }

    private void postMessage(final String message) {
        // Posted to the handler created in onCreate, so the message is handled on that thread no
        // matter which thread calls this.
        handler.post(new ServiceCommandTask(this, message));
    }

    final void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses reflection to empty the static map in the platform's private ContextImpl.sSharedPrefs
     * field, so preferences loaded earlier are not served from that cache. If the field cannot be
     * found or read, the error is printed and nothing changes.
     */
    public static void clearPrefsCache() {
        try {
            Field field = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefs");
            AccessibleObject.setAccessible(new Field[]{field}, true);
            Map map = (Map) field.get((Object) null);
            if (map != null) {
                map.clear();
            }
            Log.logDebug("RcsPreferences: pref cache cleared");
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    private void startAutoKill() {
        try {
            cancelAutoKill();
            // The delay is this fixed value when AppSettings enables auto-kill and 0 otherwise; 0
            // schedules nothing.
            long delay = AppSettings.isAutoKillEnabled(config) ? 172800000L : 0;
            if (delay > 0) {
                Log.logDebug("OblafenService: startAutoKill: delay=", Long.valueOf(delay));
                final TaskScheduler scheduler = TaskScheduler.getInstance();
                autoKillTask = new ExecutionTimeoutTask(this);
                scheduler.schedule(autoKillTask, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelAutoKill() {
        // Does nothing when no task is pending.
        if (autoKillTask != null) {
            autoKillTask.cancel();
            autoKillTask = null;
        }
    }

    /**
     * Schedules the active-user statistics report through StatisticsController; any exception is
     * printed and ignored.
     */
    public void disableStats() {
        try {
            StatisticsController.scheduleActiveUser(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
