/*
 * Holds the app-wide state and the glue between activities and the background service. onCreate
 * loads the network config from an XML resource, applies a saved language, and sets up crash
 * reporting and MMS. register calls init(), which builds the caches, call listener and receiver
 * once and sets the static instance. unregister connects through QuickServiceInit, whose callbacks
 * drive sign-in screens, provisioning and fault dialogs. Static getters read through instance,
 * which only init() sets and only shutdown() clears, so they give null or false before init and
 * after shutdown. exitApp opens a 700 ms exiting window and sends the user back to the home or
 * sign-in screen.
 */
package com.meldevo.beam.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.meldevo.beam.AllowRoamingDialogActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.R;
import com.meldevo.beam.SettingsCustomiseJoynAppActivity;
import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.receiver.OblafenReceiverHandler;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.media.VideoOutCameraGL20Render;
import com.meldevo.mms.MmsManager;
import com.meldevo.mms.SignInChecker;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.android.ActivityRegistry;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.AvatarCache;
import com.meldevo.portal.android.views.ContactCache;
import com.meldevo.portal.controllers.CapUtilities;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.sync.AddressbookUtil;
import com.meldevo.sync.SyncAdapterHelper;
import com.meldevo.emoji.EmojiCatalog;
import com.meldevo.tool.SmartMmsDbObserver;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import oblafen.Uri;
import oblafen.OblafenClient;
import oblafen.OblafenServiceState;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningManager;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports post to formUri with the last 500 logcat lines in brief format; configureAcra may
 * replace the URI at runtime with one from CapUtilities.
 */
@ReportsCrashes(
        formKey = "",
        formUri = "https://crash-reports.example/index.php?r=post/crash",
        formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
        formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
        logcatArguments = {"-t", "500", "-v", "brief"}
)
public class BeamApp extends Application implements PeriodicRefresher, ActivityRegistry, ProvisioningListener {

    // Reset to 0 each time init() runs its body.
    public static int startCount;
    // Assigned in init() rather than onCreate, and nulled first thing in shutdown(), so readiness
    // checks already fail while teardown runs.
    private static BeamApp instance;
    // Created in init(), then cleared and nulled in disconnectFromService; the static getter
    // returns null outside that span.
    private AvatarCache avatarCache;
    private ContactCache contactCache;
    // file a picture is being taken into by the camera app, kept while the picture is taken
    public String takePhotoFilePath;

    // Guards init() so it runs once; disconnectFromService resets it, so a later init() rebuilds
    // caches and listeners.
    private boolean initialized;
    // Id of the user activity in progress, or 0 when none; every access goes through synchronized
    // methods.
    private int userActivity;
    // Result of creating the sync account in onServiceInitComplete; performSignInActions starts a
    // sync only when it is true.
    private boolean syncEnabled;
    // When true, shutdown() kills the process after disconnecting; killService overwrites it
    // before each kill.
    private boolean killOnShutdown = true;
    // Registered in init() and unregistered and nulled in disconnectFromService.
    private PhoneCallListener sessionManager;
    private OblafenReceiverHandler callReceiver;
    private final BeamUiCache callbacks = new BeamUiCache();
    // Looked up in onOblafenClientReady only when signed in; while null, checkSmsProvisioningStep
    // does nothing.
    private ProvisioningManager provisioningManager;
    // Stays null if loading in onCreate throws; getConfig, init and isVolteProduct check for that.
    private AppSettings config;
    // Created only when the default SMS app feature is enabled, so every use is null-checked.
    private MmsManager mmsManager;
    // Created by the first connectToService call and nulled by disconnectFromService;
    // isInitialized, isServiceReady and isUserReady all require it.
    private QuickServiceInit serviceConnector;
    // Read by exitApp: when true, exit always goes to the home screen, never the sign-in screen.
    private boolean isHomeScreenRoot = true;
    // Together with exitPending, set by markExiting; isExiting reports true for 700 ms after that
    // time.
    private long exitTimestamp;
    private boolean exitPending;

    public String fileRoot = "";

    /** Calls from the call log go out over the mobile network instead of the service. */
    public boolean preferCsCall;

    // Set only when the stored language differs from the device one; onConfigurationChanged then
    // re-applies it, so a system configuration change does not bring back the device language.
    private Locale locale;


    public static BeamApp getInstance() {
        return instance;
    }

    // Built in onCreate, so it posts to the main thread; service callbacks use it to run UI tasks
    // there.
    Handler handler;

    public void setHomeScreenRoot(boolean isHomeScreenRoot) {
        this.isHomeScreenRoot = isHomeScreenRoot;
    }

    /**
     * Initializes the app, but not the service.
     */
    @Override
    public void onCreate() {
        // Reporting starts before the rest of startup, so failures later in onCreate are also
        // reported with the SDK level attached.
        ACRA.init(this);
        ErrorReporter.getInstance().putCustomData("buildserver_id", "bld1436908492052");
        ErrorReporter.getInstance().putCustomData("sdk_version", Integer.toString(Build.VERSION.SDK_INT));
        super.onCreate();

        Log.debug("BeamApp: onCreate: DEVICE=", Build.DEVICE);

        super.onCreate();
        // Sets the report URL from CapUtilities, when it gives one, and starts crash reporting
        // again.
        configureAcra();

        handler = new Handler();

        // One try covers config loading, the logging switch, the video default and the language;
        // an exception at any step skips the steps after it.
        try {
            config = NetworkConfigLoader.loadConfig("/com/meldevo/beam/app/config.xml");
            com.meldevo.utils.Log.setEnabled(!config.logsDisabled);
            logGoogleMapApiKey();
            VideoOutCameraGL20Render.IS_FULLSCREEN_DEFAULT = getResources().getBoolean(R.bool.video_call_fullscreen_default);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Configuration conf = getBaseContext().getResources().getConfiguration();
            String selectedLanguage = prefs.getString(SettingsCustomiseJoynAppActivity.SETTING_CHANGE_LANGUAGE_KEY, null);
            Log.info("BeamApp: onCreate: lang=", selectedLanguage, ", isVideoCallFullScreen=", VideoOutCameraGL20Render.IS_FULLSCREEN_DEFAULT);
            // Example: stored "de" on an "en" device sets the default Locale and the resources to
            // German; stored "en" on an "en" device, or an empty value, changes nothing and leaves
            // locale null.
            if (selectedLanguage != null && !"".equals(selectedLanguage) && !conf.locale.getLanguage().equals(selectedLanguage)) {
                locale = new Locale(selectedLanguage);
                Locale.setDefault(locale);
                conf.locale = locale;
                getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only created when the app can act as the default SMS app.
        if (AddressbookUtil.isDefaultSmsAppEnabled(this)) {
            mmsManager = MmsManager.create(this);
        }

        SmartMmsDbObserver.register(this);
        MyProfile.getInstance(this);

        com.meldevo.beam.sketch.drawing.SketchSettings.init(this);
        com.meldevo.beam.sketch.drawing.BitmapCache.init(this);
    }

    // Reaches ACRA through reflection; any Throwable, such as a missing class or method, is logged
    // and swallowed, so startup goes on without the runtime URL.
    private void configureAcra() {
        try {
            String url = CapUtilities.getCrashReportPage(this);
            com.meldevo.utils.Log.debug("BeamApp: configureAcra: url=", url);

            Class c = Class.forName("org.acra.ACRA");

            if (url != null) {
                Method m = c.getMethod("getConfig");
                // getConfig and setConfig are static, so the Class passed as receiver is ignored
                // by invoke.
                Object acraConfig = m.invoke(c);
                Class cfg = Class.forName("org.acra.ACRAConfiguration");
                Method setFormUri = cfg.getMethod("setFormUri", new Class[]{String.class});
                setFormUri.invoke(acraConfig, url);
                m = c.getMethod("setConfig", cfg);
                m.invoke(c, acraConfig);
            }

            // init runs whether or not a URL was found, after any config change has been stored.
            Method m = c.getMethod("init", Application.class);
            m.invoke(c, this);
            com.meldevo.utils.Log.debug("BeamApp: configureAcra: success");
        } catch (Throwable e) {
            e.printStackTrace();
            com.meldevo.utils.Log.debug("BeamApp: configureAcra: failed");
        }
    }

    /** The profile now held: sign-in and registration (OblafenClientImpl) load it afresh. */
    public MyProfile getProfile() {
        return MyProfile.getInstance(this);
    }

    @Override
    public void onLowMemory() {
        // Forwards the low-memory signal only when an MmsManager exists.
        if (mmsManager != null) {
            mmsManager.trimMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mmsManager != null) {
            mmsManager.onConfigurationChanged(newConfig);
        }

        // Works on a copy so newConfig itself is left unchanged, then forces the stored locale
        // back onto the resources.
        if (locale != null) {
            Configuration c = new Configuration(newConfig);
            c.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(c, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    private void logGoogleMapApiKey() {
            try {
                 // GET_META_DATA is needed for metaData to be filled in.
                 ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                 if (ai.metaData != null) {
                     // Reports only whether a key is set.
                     String value = ai.metaData.getString("com.google.android.maps.v2.API_KEY");
                     // Only reports whether a key is configured; the key itself stays out of the log
                     com.meldevo.utils.Log.debug("BeamApp: logGoogleMapApiKey: key=com.google.android.maps.v2.API_KEY, value=",
                             value == null ? null : "***");
                 }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }


    public Handler getHandler() {
        return handler;
    }

    private void schedulePrefsSave() {
        // Preferences are written 2000 ms later on the TaskScheduler, not while init() runs.
        TaskScheduler.getInstance().schedule(new PrefsSaveTask(this), 2000);
    }

    // Does nothing after the first successful run until disconnectFromService resets initialized.
    // Because the flag is set before EmojiCatalog and the call listener are created, an exception
    // in those later steps is not retried by a second call. The PERF1 logs give the milliseconds
    // elapsed since init() began.
    public void init() {
        if (!initialized) {
            long t1 = System.currentTimeMillis();
            com.meldevo.utils.Log.debug("BeamApp: init");
            // Static getters and readiness checks depend on this assignment.
            instance = this;
            com.meldevo.utils.Log.debug("BeamApp: init: stop1: PERF1=", System.currentTimeMillis() - t1);

            avatarCache = new AvatarCache();
            contactCache = new ContactCache();
            schedulePrefsSave();

            com.meldevo.utils.Log.debug("BeamApp: init: stop2: PERF1=", System.currentTimeMillis() - t1);

            if (config != null) {
                com.meldevo.utils.Log.debug("BeamApp: init: isBeamEnabled=", config.isBeamEnabled, ", isLivecast: ", config.isLivecast, "/", config.isLivecastEnabled, ", isGam:", config.isGam, "/", config.isGamEnabled);
            }
            initialized = true;
            startCount = 0;
            EmojiCatalog.initialize(this);

            com.meldevo.utils.Log.debug("BeamApp: init: stop3: PERF1=", System.currentTimeMillis() - t1);

            sessionManager = new PhoneCallListener(this);
            sessionManager.registerListener();

            com.meldevo.utils.Log.debug("BeamApp: init: stop4: PERF1=", System.currentTimeMillis() - t1);

            callReceiver = new OblafenReceiverHandler();
            com.meldevo.utils.Log.debug("BeamApp: init: PERF1=", System.currentTimeMillis() - t1);
        }
    }

    // Copies product, build and openmax from config, plus the last known local URI and its
    // username, into the default shared preferences. The inner try lets the config values still be
    // saved if reading or parsing the URI fails. apply() writes asynchronously.
    final void savePreferences() {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("product", config.product);
            editor.putString("build", config.build);
            editor.putString("openmax", String.valueOf(config.openmax));

            try {
                String uri = PreferencesController.getPreference(this, "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI", null);
                if (uri != null && uri.length() > 0) {
                    editor.putString("user_uri", uri);
                    // The phone number stored is the username part of the URI as parsed by
                    // oblafen.Uri.
                    editor.putString("user_phonenumber", new Uri(uri).getUsername());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public OblafenReceiverHandler getCallReceiver() {
        return callReceiver;
    }

    // There are three readiness levels. isInitialized needs init done and a connector.
    // isServiceReady also needs the connector initialized. isUserReady also needs a client in
    // OblafenController.
    public static boolean isServiceReady() {
        // Unlike isInitialized, this also needs the connector itself to report initialized.
        return instance != null && instance.initialized && instance.serviceConnector != null && instance.serviceConnector.isInitialized();
    }

    /**
     * @return true when network discovery can run: the service is ready and signed in
     */
    public static boolean isNetworkDiscoveryReady() {
        return isServiceReady() && OblafenController.isOnline();
    }

    /**
     * @return true when a call may go to an RCS address that announced no voice capability
     */
    public static boolean isRcsFallbackEnabled() {
        // False when there is no instance or no config.
        AppSettings settings = getConfig();
        return settings != null && settings.hdCallIgnoreCaps;
    }

    public static boolean isUserReady() {
        // Does not need the connector to be initialized, only to exist and a client to be held by
        // OblafenController.
        return instance != null && instance.initialized && instance.serviceConnector != null &&
                OblafenController.hasClient();
    }

    public static boolean isInitialized() {
        return instance != null && instance.initialized && instance.serviceConnector != null;
    }

    // Only the first call creates and starts a connector and returns true. Later calls return
    // false until disconnectFromService clears it. ignoreDelay is passed through to
    // QuickServiceInit.
    public boolean connectToService(boolean ignoreDelay) {
        com.meldevo.utils.Log.debug("BeamApp: connectToService: ignoreDelay=", ignoreDelay);
        boolean result = false;
        if (serviceConnector == null) {
            serviceConnector = new QuickServiceInit();
            serviceConnector.connectToService(this, this, ignoreDelay);
            result = true;
        }
        return result;
    }

    @Override
    public void onServiceFailed(int imsFeature, int faultId, String message) {
        com.meldevo.utils.Log.debug("BeamApp: onServiceFailed: faultId=", faultId);
        // For imsFeature 3, fault 12 opens the roaming dialog, and other faults only show a dialog
        // while the connector is not yet initialized. For any other feature, every fault shows a
        // dialog.
        if (imsFeature == 3) {
            if (faultId == 12) {
                AllowRoamingDialogActivity.startRoamingDialog(this, true);
            } else {
                if (!serviceConnector.isInitialized()) {
                    showFaultDialog(faultId, message);
                }
            }
        } else  {
            showFaultDialog(faultId, message);
        }
    }

    @Override
    public void onServiceFaultCleared() {
        // A cleared fault goes through the same dialog path with id 21 and no message.
        showFaultDialog(21, null);
    }

    // Shows nothing unless the current activity implements ActivityCallbacks. The task is posted
    // to the main-thread handler.
    private void showFaultDialog(final int faultId, final String message) {
        final Activity activity = UIController.getCurrentActivity();
        if (activity != null && activity instanceof ActivityCallbacks) {
            handler.post(new PortalCallbackTask(this, activity, faultId, message));
        }
    }

    // Step 2 opens the sign-in screen unless it is already showing. The check runs when the client
    // becomes ready and on each step-change notification.
    public void checkSmsProvisioningStep() {
        if (provisioningManager != null) {
            int smsProvStep = provisioningManager.getSMSProvisioningStep();
            com.meldevo.utils.Log.debug("BeamApp: checkSMSProvisioningStep: step=", smsProvStep);
            if (smsProvStep == 2) {
                Activity activity = UIController.getCurrentActivity();
                if (activity != null && !(activity instanceof SignInServiceActivity)) {
                    SignInServiceActivity.startSignIn(activity, false, true);
                }
            }
        }
    }

    @Override
    public void onOblafenClientReady() {
        com.meldevo.utils.Log.debug("BeamApp: onOblafenClientReady");
        // Signed in: look up the provisioning service and listen for its changes. Not signed in:
        // let a sign-in screen that is showing continue through SignInTask.
        if (SignInChecker.isSignedIn(this)) {
            try {
                OblafenClient client = OblafenController.getOblafenClient();
                if (client != null) {
                    // The service is looked up by name and cast; a wrong type or any other failure
                    // is caught below and only logged.
                    provisioningManager = (ProvisioningManager) client.getService("ProvisioningManager");
                    if (provisioningManager != null) {
                        provisioningManager.addListener(this);
                        checkSmsProvisioningStep();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            final Activity activity = UIController.getCurrentActivity();
            if (activity != null && activity instanceof SignInServiceActivity) {
                handler.post(new SignInTask(this, activity));
            }
        }
    }

    @Override
    public void onOblafenClientError() {
        Activity activity = UIController.getCurrentActivity();
        if (activity != null && activity instanceof SignInServiceActivity) {
            // Only a sign-in screen that is showing is told about the client error.
            handler.post(new SignInStepTask(this, activity));
        }
    }

    @Override
    public void onServiceInitComplete() {
        com.meldevo.utils.Log.debug("BeamApp: onServiceInitComplete");

        // The result is kept so performSignInActions can start a sync only after account creation
        // has worked.
        if (config.isSyncEnabled) {
            syncEnabled = SyncAdapterHelper.createAccount(this);
        }

        final Activity activity = UIController.getCurrentActivity();
        if (activity != null && activity instanceof ActivityCallbacks) {
            // Passes the finished initialization to the current activity on its UI thread.
            activity.runOnUiThread(new PortalActionTask(this, activity));
        }
    }

    @Override
    public void onServiceInitDelayed() {
        com.meldevo.utils.Log.debug("BeamApp: onServiceInitDelayed: PERF1=", System.currentTimeMillis() - HomeActivityPager.startTime);
        if (!SignInChecker.isSignedIn(this)) {
            SignInServiceActivity.startSignIn(UIController.getCurrentActivity());
        }
    }

    @Override
    public void performSignInActions() {
        com.meldevo.utils.Log.debug("BeamApp: performSignInActions");
        // Order: reset call state, replay intents queued before sign-in, report missed events,
        // start a sync if enabled, notify emoji, then tell the controller whether the app is in
        // the foreground.
        VoiceCallHandler.getInstance().clearState();
        callReceiver.processQueuedIntents(this);
        sessionManager.triggerMissedEvent();
        if (config.isSyncEnabled && syncEnabled) {
            SyncAdapterHelper.startSync(this);
        }
        EmojiCatalog.getInstance().performSignInActions();
        boolean inForeground = UIController.isAppInForeground();
        OblafenController.getInstance().onForegroundChanged(inForeground);
    }

    public QuickServiceInit getConnector() {
        return serviceConnector;
    }

    public boolean isServiceConnected() {
        // True once the connection has finished initializing.
        return serviceConnector == null ? false : serviceConnector.isInitialized();
    }

    public boolean isServiceConnecting() {
        // Reports the client-level initialization, which can be true while the connection as a
        // whole is still coming up.
        return serviceConnector == null ? false : serviceConnector.isClientInitialized();
    }

    // Runs on the calling thread. When killOnShutdown is set, it sleeps 4000 ms after
    // disconnecting and then kills the process, so the caller blocks for those 4 seconds.
    public static void shutdown() {
        com.meldevo.utils.Log.debug("BeamApp: shutdown");
        final BeamApp app = instance;
        instance = null;
        if (app != null) {
            app.disconnectFromService();
            if (app.killOnShutdown) {
                try {
                    Thread.sleep(4000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                app.killSelf();
            }
        }
    }

    // Disconnects and drops the connector, clears both caches, resets emoji controllers, shuts
    // down OblafenController and unregisters the call listener. Any exception stops the remaining
    // steps and is only logged.
    final void disconnectFromService() {
        try {
            com.meldevo.utils.Log.debug("BeamApp: disconnectFromService");
            if (serviceConnector != null) {
                serviceConnector.disconnectFromService(this);
                serviceConnector = null;
            }
            // The current activity is captured before OblafenController shuts down, and used at the
            // end to exit unless it is the home screen.
            Activity activity = UIController.getCurrentActivity();
            if (avatarCache != null) {
                avatarCache.clear();
                avatarCache = null;
            }
            if (contactCache != null) {
                contactCache.clear();
                contactCache = null;
            }

            EmojiCatalog.resetControllers();
            OblafenController.shutdown();

            // Lets a later init() build everything again.
            initialized = false;
            if (sessionManager != null) {
                sessionManager.unregisterListener();
                sessionManager = null;
            }
            // On the home screen nothing more happens; any other activity goes to the back and
            // runs the exit routing.
            if (activity != null && !(activity instanceof HomeActivityPager)) {
                activity.moveTaskToBack(true);
                exitApp(activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void killSelf() {
        com.meldevo.utils.Log.debug("BeamApp: killSelf");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The user read the warning that the app handles SMS and goes on to the system settings: the
     * acknowledgement is kept with the app's preferences.
     */
    public static void ackSmsEnabledWarning(Context context) {
        com.meldevo.utils.Log.debug("BeamApp: ackSmsEnabledWarning");
        // Stored through BeamPreferenceController under a fixed key, set to true.
        BeamPreferenceController.putBoolean(context, "BEAM_PREF_SMS_ENABLED_WARNING_ACK", true);
    }

    public static AppSettings getConfig() {
        return instance == null ? null : instance.config;
    }

    public static PhoneCallListener getSessionManager() {
        return instance == null ? null : instance.sessionManager;
    }

    public static AvatarCache getAvatarCache() {
        return instance == null ? null : instance.avatarCache;
    }

    public static ContactCache getContactCache() {
        return instance == null ? null : instance.contactCache;
    }

    @Override
    public void startBackgroundWork() {
        Thread t = new Thread(new AppStartTask(this));
        t.start();
    }

    // An explicitly disabled component gives false. Enabled or default state resolves the activity
    // and reads its manifest enabled flag. Any other state, no resolution, or an exception gives
    // false.
    public static boolean isActivityEnabled(Context context, Class activityClass) {
        boolean enabled = false;

        try {
            ComponentName componentName = new ComponentName(context.getApplicationContext(), activityClass);
            com.meldevo.utils.Log.debug("BeamApp", "isActivityEnabled: packageName=", componentName.getPackageName(), ", className=", componentName.getShortClassName());
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            int activityEnableSetting = packageManager.getComponentEnabledSetting(componentName);
            com.meldevo.utils.Log.debug("BeamApp", "isActivityEnabled: enableSetting=", activityEnableSetting);
            if (activityEnableSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                enabled = false;
            } else if (activityEnableSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                    activityEnableSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                Intent beamIntent = new Intent();
                beamIntent.setComponent(componentName);
                ResolveInfo ri = packageManager.resolveActivity(beamIntent, 0);
                if (ri != null) {
                    enabled = ri.activityInfo.enabled;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return enabled;
    }

    public void killService(boolean withApp) {
        com.meldevo.utils.Log.debug("BeamApp: killService: allowKillProcess=", withApp);
        killOnShutdown = withApp;
        // The kill runs 100 ms later on the main-thread handler, after killOnShutdown has been
        // set.
        handler.postDelayed(new KillServiceTask(this), 100);
    }

    @Override
    public void register(ActivityCallbacks activityCallback) {
        // The three readiness values are taken before init(), so they reflect the state when the
        // activity was created. Example: a first launch of an activity that neither supports swipe
        // nor is locked, with no connector, exits and finishes at once. A locked activity is kept.
        boolean inited = BeamApp.isUserReady();
        boolean serviceInited = BeamApp.isInitialized();
        boolean signedIn = SignInChecker.isSignedIn(this);
        init();
        if ((!signedIn || !serviceInited) && !inited && !activityCallback.supportsSwipe() && !activityCallback.isLocked()) {
            com.meldevo.utils.Log.debug("BeamApp: onActivityCreate: not initialized, and activity does not support resuming: " + activityCallback);
            BeamApp.exitApp((Activity) activityCallback.getContext());
            activityCallback.finishImmediately();
        }
    }

    @Override
    public void unregister(ActivityCallbacks activityCallback) {
        // The log text says onActivityStart; this method is where the service connection starts.
        // It connects only while no initialized connector exists, and only for activities that
        // support swipe and are either the sign-in screen or not locked.
        com.meldevo.utils.Log.debug("BeamApp: onActivityStart: activity=",
                activityCallback.getClass().getName(), ", qsi=", serviceConnector);
        final boolean isSignIn = activityCallback instanceof SignInServiceActivity;
        if ((serviceConnector == null || !serviceConnector.isInitialized())
                && activityCallback.supportsSwipe() &&
                (isSignIn || !activityCallback.isLocked())) {
            // ignoreDelay is true only when the sign-in screen starts the connection.
            final boolean isSignInOrUpdate = isSignIn;
            if (activityCallback instanceof HomeActivityPager) {
                HomeActivityPager activity = (HomeActivityPager) activityCallback;
                boolean isDelayedInit = activity.isDelayedInit();
                com.meldevo.utils.Log.debug("BeamApp: onActivityStart: this is home activity: isDelayedInit=", isDelayedInit);
                // A home screen in delayed-init mode does not connect here. If connectToService
                // returns false because a connector already exists, an unsigned user is sent to
                // sign-in.
                if (!isDelayedInit) {
                    boolean isConnectingNow = connectToService(isSignInOrUpdate);
                    com.meldevo.utils.Log.debug("BeamApp: onActivityStart: this is home activity: isConnectingNow=", isConnectingNow);
                    if (!isConnectingNow) {
                        if (!SignInChecker.isSignedIn(this)) {
                            SignInServiceActivity.startSignIn(activity);
                        }
                    }
                }
            } else if (isSignIn) {
                SignInServiceActivity activity = (SignInServiceActivity) activityCallback;
                // A sign-in screen with a pending operation does not connect yet.
                if (!activity.isPending()) {
                    connectToService(isSignInOrUpdate);
                }
            } else if (!isSignIn) {
                connectToService(isSignInOrUpdate);
            }
        }
        // The floating chat is hidden on every call, whether or not a connection starts.
        UIController.showFloatingChat(false, null, null);
    }

    public void clearCaches(android.content.Context context) {
        // Delegates entirely to TimeFormatter.openHome with the given context.
        TimeFormatter.openHome(context);
    }

    // Example: markExiting at time t, a call at t+500 gives true, and a call at t+800 gives false
    // and clears exitPending, so later calls return false straight away.
    public static boolean isExiting() {
        boolean result = false;
        if (instance != null && instance.exitPending) {
            if (System.currentTimeMillis() - instance.exitTimestamp < 700) {
                result = true;
            } else {
                instance.exitPending = false;
            }
        }
        return result;
    }

    // Sends the task to the back, marks the exit window, and finishes the given activity unless it
    // is the home or sign-in screen. It then restarts one of those two with CLEAR_TOP and
    // EXTRA_EXIT_APP, so the activities above it are cleared.
    public static void exitApp(Activity activity) {
        activity.moveTaskToBack(true);
        boolean isHomeScreenRoot = true;
        if (instance != null) {
            instance.markExiting();
            isHomeScreenRoot = instance.isHomeScreenRoot;
        }

        boolean mustForce = activity instanceof HomeActivityPager || activity instanceof SignInServiceActivity;
        if (!mustForce) {
            activity.finish();
            OblafenActivity.removeActivity(activity);
        }

        // The home index is only logged; routing depends on the sign-in index.
        int homeScreenPos = OblafenActivity.indexOfActivity("HomeActivityPager");
        int signInIndex = OblafenActivity.indexOfActivity("SignInServiceActivity");
        // -1 when the home screen is root, so the else branch always opens home. Otherwise the
        // sign-in screen is the target only when it sits at index 0 of the activity list.
        int startPos = isHomeScreenRoot ? -1 : signInIndex;
        com.meldevo.utils.Log.debug("BeamApp: exitApp: homeIndex=", homeScreenPos, ", signInIndex=", signInIndex,
                ", activity=", activity, ", isHomeScreenRoot=", isHomeScreenRoot);
        if (startPos == 0) {
            // An exiting sign-in screen at the root finishes itself instead of being restarted.
            if (activity instanceof SignInServiceActivity) {
                activity.finish();
            } else {
                Intent intent = new Intent(activity, SignInServiceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXTRA_EXIT_APP", true);
                activity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(activity, HomeActivityPager.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_EXIT_APP", true);
            activity.startActivity(intent);
        }
    }

    // Activity id 1 also unlocks the screen.
    public synchronized void startUserActivity(int activity) {
        com.meldevo.utils.Log.debug("BeamApp: startUserActivity: activity=", activity);
        userActivity = activity;
        if (activity == 1) {
            UIController.unlockScreen(this);
        }
    }

    // Resets to 0 and releases the screen lock whatever id is passed.
    public synchronized void stopUserActivity(int activity) {
        com.meldevo.utils.Log.debug("BeamApp: stopUserActivity: activity=", activity);
        userActivity = 0;
        UIController.releaseScreenLock();
    }

    public synchronized boolean isUserActivity(int activity) {
        return userActivity == activity;
    }

    @Override
    public String getTag() {
        // Builds the transfer folder under /sdcard from the ft_folder string resource;
        // getSentFolder adds "sent/" to it.
        return "/sdcard/" + getString(R.string.ft_folder) + "/";
    }

    public String getSentFolder() {
        return getTag() + "sent/";
    }

    public static boolean isVolteProduct() {
        boolean result = false;
        if (instance != null && instance.config != null) {
            // Case-insensitive match of the configured product name; false without an instance or
            // config.
            result = "beammeto_volte".equalsIgnoreCase(instance.config.product);
        }
        return result;
    }

    // Of the ProvisioningListener callbacks, only onSMSProvisioningStepChanged does anything.
    @Override
    public void onDeviceFound() {
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice device) {

    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice device) {

    }

    @Override
    public void onProvisioningComplete() {

    }

    @Override
    public void onProvisioningFailed(int status) {

    }

    @Override
    public void onSMSProvisioningStepChanged(int status) {
        checkSmsProvisioningStep();
    }

    // Loaded lazily by getSelectedFont and kept for the life of the application object.
    private Typeface font1;
    private Typeface font2;
    private Typeface font3;
    private Typeface font4;

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mmsManager != null) {
            mmsManager.release();
        }
    }

    // Maps FONT_NUM1 to FONT_NUM4 to asset files, loading each at most once. Null or unknown
    // values fall back to Font1.
    public Typeface getSelectedFont() {
        String fontPref = SettingsCustomiseJoynAppActivity.getFont(this);
        if ("FONT_NUM2".equals(fontPref))
        {
            if(font2 == null)
                font2 = Typeface.createFromAsset(this.getAssets(), "fonts/Font2.ttf");
            return font2;
        }
        else if ("FONT_NUM3".equals(fontPref))
        {
            if(font3 == null)
                font3 = Typeface.createFromAsset(this.getAssets(), "fonts/Font3.ttf");
            return font3;
        }
        else if("FONT_NUM1".equals(fontPref))
        {
            if(font1 == null)
                font1 = Typeface.createFromAsset(this.getAssets(), "fonts/Font1.ttf");
            return font1;
        }
        else if("FONT_NUM4".equals(fontPref))
        {
            if(font4 == null)
                font4 = Typeface.createFromAsset(this.getAssets(), "fonts/Font4.ttf");
            return font4;
        }

        if(font1 == null)
            font1 = Typeface.createFromAsset(this.getAssets(), "fonts/Font1.ttf");

        return font1;
    }

    // Unlike getSelectedFont, creates a new Typeface on every call with no caching; unknown values
    // also fall back to Font1.
    public static Typeface loadFont(Activity activity, String fontPref)
    {
        if ("FONT_NUM2".equals(fontPref))
                return Typeface.createFromAsset(activity.getAssets(), "fonts/Font2.ttf");
        else if ("FONT_NUM3".equals(fontPref))
            return Typeface.createFromAsset(activity.getAssets(), "fonts/Font3.ttf");
        else if ("FONT_NUM1".equals(fontPref))
            return Typeface.createFromAsset(activity.getAssets(), "fonts/Font1.ttf");
        else if ("FONT_NUM4".equals(fontPref))
            return Typeface.createFromAsset(activity.getAssets(), "fonts/Font4.ttf");
        return Typeface.createFromAsset(activity.getAssets(), "fonts/Font1.ttf");
    }

    public BeamUiCache getCallbacks() {
        return callbacks;
    }

    // The name of the app's ":service" process, which isServiceProcessRunning looks for.
    public static String getServiceProcessName(Context context) {
        return context.getPackageName() + ":service";
    }

    // Looks for an exact process name match in the running process list. A null list or an
    // exception gives false, and finally logs the elapsed milliseconds either way.
    public boolean isServiceProcessRunning() {
        long t1 = System.currentTimeMillis();
        try {
            String pname = getServiceProcessName(this);
            com.meldevo.utils.Log.debug("BeamApp: service process: ", pname);
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                    if (pname.equals(process.processName)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            com.meldevo.utils.Log.debug("BeamApp: running process: PERF1=", System.currentTimeMillis() -  t1);
        }

        return false;
    }

    public static void notifyUserChanged(String uri) {
        // Records the URI with both the call listener and VoiceCallHandler.
        getSessionManager().addFileTransfer(uri);
        VoiceCallHandler.getInstance().addOngoingFileTransfer(uri);
    }

    public void forceExit(Activity activity) {
        activity.moveTaskToBack(true);
        // System.exit ends the process at once, after the task has moved to the back.
        System.exit(0);
    }

    // Starts the 700 ms window that isExiting reports.
    private void markExiting() {
        exitPending = true;
        exitTimestamp = System.currentTimeMillis();
    }

    /**
     * Returns the first non-zero fault id among startup, provisioning and registration, or 0.
     */
    public int getSmsFaultId() {
        // Example: startup 0, provisioning 5 and registration 7 give 5. No connector or no state
        // gives 0.
        if (serviceConnector != null) {
            OblafenServiceState state = serviceConnector.getServiceState();
            if (state != null) {
                int startupFaultId = state.getStartupFaultId();
                int provisioningFaultId = state.getProvisioningFaultId();
                int registrationFaultId = state.getRegistrationFaultId();
                com.meldevo.utils.Log.debug("BeamApp: getSmsFaultId: startupFaultId=", startupFaultId,
                        ", provisioningFaultId=", provisioningFaultId, ", registrationFault=", registrationFaultId);
                if (startupFaultId != 0) {
                    return startupFaultId;
                }
                if (provisioningFaultId != 0) {
                    return provisioningFaultId;
                }
                if (registrationFaultId != 0) {
                    return registrationFaultId;
                }
            }
        }
        return 0;
    }
}
