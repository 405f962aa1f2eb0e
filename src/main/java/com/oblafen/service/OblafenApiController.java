/*
 * Single controller that drives the service through three stages, each run on its own thread:
 * startup, provisioning and sign-in. Callbacks from the task objects record fault ids and texts,
 * move serviceState from 1 through 4, and chain each stage into the next. The service state and
 * every failure are sent to registered listeners from a copied snapshot of the list. External
 * events (battery level, roaming, data connection, SIM change, a running native RCS client) can
 * unregister the client or restart a stage that failed. init must run before getInstance returns a
 * usable object.
 */
package com.oblafen.service;

import android.aidl.nexos.INexosServiceBinder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.oblafen.service.controller.EventDispatcher;
import com.oblafen.service.controller.OblafenController;
import com.oblafen.service.controller.SettingsController;
import com.oblafen.service.controller.VersionCheckTask;
import com.oblafen.service.tasks.ProvisioningTask;
import com.oblafen.service.tasks.RegistrationListener;
import com.oblafen.service.tasks.ServiceController;
import com.oblafen.service.tasks.SignInTask;
import com.oblafen.service.tasks.StartupListener;
import com.oblafen.service.tasks.StartupTask;
import com.meldevo.media.WaveAudio;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblafen.EndUserMessage;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.utils.ClientVersion;

public class OblafenApiController implements StartupListener, RegistrationListener, ServiceController, OblafenService2, ProvisioningListener {

    /**
     * The one live controller. It is replaced by init, cleared by releaseInstance or terminate,
     * and read by the static accessors without locking.
     */
    private static OblafenApiController instance;

    /**
     * Set to null by detachContext when the instance is released.
     */
    private Context context;
    private final OblafenService service;
    private final String userIdentity;

    private final BatteryMonitor batteryMonitor;

    /**
     * Loaded by init for the user identity. It is passed to every task and read for the profile
     * name and registrationEnabled.
     */
    private AppSettings config;

    /**
     * Each task field is non-null only while its stage runs. The trigger methods read null as "no
     * task running", and each cancel method sets its field back to null.
     */
    private StartupTask startupTask;
    private ProvisioningTask provisioningTask;
    private SignInTask signInTask;
    private VersionCheckTask versionCheckTask;

    /**
     * Used only under this object's lock and holds OblafenServiceListener objects.
     */
    private final ArrayList listeners = new ArrayList(3);

    /**
     * Stage reached: 0 idle, 1 startup, 2 provisioning, 3 sign-in, 4 registered. It changes only
     * through setServiceState, except where onDataConnectionAvailable resets it to 0 to get past
     * the guard in startStartupSequence.
     */
    private int serviceState = 0;
    /**
     * The startup result. After success the fault id is 0 and the info is null.
     * onDataConnectionAvailable and onSimStateChanged read the fault id to decide whether to
     * restart startup.
     */
    private boolean startupSucceeded;
    private int startupFaultId;
    private String startupFaultInfo;
    /**
     * Provisioning result and diagnostics. The debug code and error texts are copied from the
     * ProvisioningTask when it fails.
     */
    private boolean provisioned;
    private int provisioningFaultId;
    private int provisioningDebugErrorCode;
    private String provisioningFaultInfo;
    /**
     * Registration result. A fault id of 11 (battery) is what lets onBatteryLevelSufficient retry
     * sign-in.
     */
    private boolean registered;
    private int registrationFaultId;
    private int registrationDebugErrorCode;
    private String registrationFaultInfo;
    /**
     * SIM serial recorded on successful registration. onSimStateChanged compares against it to
     * detect a different SIM.
     */
    private String simSerialNumber;

    /**
     * Set through setDeviceConfig and handed to each new ProvisioningTask.
     */
    private NetworkConfig deviceConfig;

    /**
     * Set to true only on successful registration; nothing here resets it.
     */
    private boolean serviceReady;
    /**
     * Set when a battery or roaming event forced an unregister. registerIfRequired retries only
     * while it is set, and successful registration clears it.
     */
    private boolean registrationBlocked;
    /**
     * The latest startup arguments, kept even when startup is already running, so that
     * onDataConnectionAvailable can rerun startup with them.
     */
    private boolean forceStartup;
    private IntentNotificationHandler startupRequest;
    private String provisioningErrorTitle;
    private String provisioningErrorMessage;
    /**
     * Once disableImsService sets this, startSignInSequence starts no sign-in task on this
     * instance.
     */
    private boolean imsDisabled;


    /**
     * The order matters. The previous instance is released before the new one is assigned, the
     * config is loaded onto it, and OblafenController is destroyed and reinitialized before the
     * new instance registers with its dispatcher. An IOException leaves fault 13 on the new
     * instance and is rethrown.
     */
    public static void init(Context context, Handler serviceHandler, OblafenService service, String userIdentity, BatteryMonitor batteryMonitor) throws IOException {
        Log.logDebug("OblafenApiController: init");
        try {
            releaseInstance();
            instance = new OblafenApiController(context, serviceHandler, service, userIdentity, batteryMonitor);
            instance.config = NetworkConfigLoader.loadConfig(userIdentity);
            SettingsController.init(context);

            // Trailing slash so that file names can be appended directly.
            String pathThumbs = context.getDir("thumbs", Context.MODE_PRIVATE).getAbsolutePath() + "/";
            Log.log("pathThumbs = ", pathThumbs);

            OblafenController.destroy();
            OblafenController.initialize(context);
            OblafenController.getInstance().setThumbFolder(pathThumbs);

            // Registers this controller for dispatcher events; signOut unregisters it.
            OblafenController.getInstance().getListener().register(getInstance());

        } catch (IOException e) {
            e.printStackTrace();
            instance.startupFaultId = 13;
            instance.startupFaultInfo = "Failed to read config";
            throw e;
        }
    }

    /**
     * Returns null before init and after releaseInstance or terminate.
     */
    public static OblafenApiController getInstance() {
        return instance;
    }

    private OblafenApiController(Context context, Handler serviceHandler, OblafenService service, String userIdentity, BatteryMonitor batteryMonitor) {
        this.service = service;
        this.context = context;
        this.userIdentity = userIdentity;
        this.batteryMonitor = batteryMonitor;
    }

    /**
     * Drops the context and stops any startup task that is still running.
     */
    private void detachContext() {
        context = null;
        cancelStartupTask();
    }

    /**
     * Null and duplicate listeners are ignored. The lock pairs with getListeners so that snapshots
     * are consistent.
     */
    public  synchronized void addListener(OblafenServiceListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(OblafenServiceListener l) {
        listeners.remove(l);
    }

    /**
     * The status bar helper follows the service state like any other listener.
     */
    public void setSessionListener(OblafenServiceListener l) {
        addListener(l);
    }

    /**
     * The service's binder hands the service state on to its own clients.
     */
    public void setServiceBinder(INexosServiceBinder binder) {
        addListener(binder);
    }

    /**
     * Copies the list under the lock, so notification loops run without the lock and a listener
     * may add or remove listeners during its callback.
     */
    private synchronized OblafenServiceListener[] getListeners() {
        return (OblafenServiceListener[]) listeners.toArray(new OblafenServiceListener[listeners.size()]);
    }

    /**
     * True once startStartupSequence has moved the state off 0.
     */
    public static boolean isServiceRunning() {
        return instance != null && instance.serviceState != 0;
    }

    /**
     * Signs out only when a stage has begun, then drops the singleton without calling
     * detachContext.
     */
    public static void terminate() {
        Log.logDebug("OblafenApiController: terminate");
        if (isServiceRunning()) {
            instance.signOut();
        }
        instance = null;
    }

    public static void releaseInstance() {
        Log.logDebug("OblafenApiController: releaseInstance");
        if (instance != null) {
            instance.detachContext();
            instance = null;
        }
    }

    /**
     * Runs only for the two named profiles. It schedules VersionCheckTask with both timing
     * arguments at 180000 ms (three minutes). Any failure while setting it up ends the process
     * with status -1.
     */
    private void startPeriodicVersionCheck() {
        if ("beammeto_metro_lab".equals(config.profileName) || "beammeto_metro_lab_presence".equals(config.profileName)) {
            Log.logDebug("OblafenApiController: startPeriodicVersionCheck");
            try {
                versionCheckTask = new VersionCheckTask(config, context);
                TaskScheduler.getInstance().schedule(
                        versionCheckTask, 180000L, 180000L);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }
    }

    private void stopPeriodicVersionCheck() {
        if (versionCheckTask != null) {
            Log.logDebug("OblafenApiController: stopPeriodicVersionCheck");
            versionCheckTask.cancel();
            versionCheckTask = null;
        }
    }

    /**
     * Teardown order: stop the version check, cancel startup, end wave audio, unregister from the
     * dispatcher so no later events reach this object, then sign the client out. Errors from the
     * audio or client steps are logged and swallowed.
     */
    void signOut() {
        Log.log("OblafenApiController: signOut: notifying startup task");
        stopPeriodicVersionCheck();
        cancelStartupTask();
        try {
            Log.log("OblafenApiController: signOut: terminate wave audio");
            WaveAudio.terminate();
            Log.log("OblafenApiController: signOut: signing out");
            if (OblafenController.getInstance() != null) {

                EventDispatcher listener = OblafenController.getInstance().getListener();
                if (listener != null) {
                    listener.unregister(this);
                }

                OblafenController.getInstance().signOut();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.log("OblafenApiController: signOut: sign out complete");
        // Asks for garbage collection twice after teardown; the JVM may ignore either request.
        System.gc();
        System.gc();
        Log.log("after sign out");
    }

    /**
     * The request and flag are stored before the guard, so a later restart uses the newest values.
     * Only from state 0 does it move to state 1 and start a StartupTask that has this controller
     * as its listener.
     */
    synchronized void startStartupSequence(IntentNotificationHandler request, boolean forceStartup) {
        Log.log("OblafenApiController: startStartupSequence: serviceState=", serviceState);
        startupRequest = request;
        this.forceStartup = forceStartup;

        // don't start another startup sequence if we have already started one
        if (serviceState != 0) {
            return;
        }

        setServiceState(1);
        cancelStartupTask();
        startupTask = new StartupTask(context, request, config, this, forceStartup);
        new Thread(startupTask).start();
    }

    private synchronized void cancelStartupTask() {
        if (startupTask != null) {
            startupTask.cancel();
            startupTask = null;
        }
    }

    /**
     * Moves to state 2 and runs a ProvisioningTask on a new thread, with this controller as its
     * listener.
     */
    private void startProvisioningTask() {
        Log.logDebug("OblafenApiController: startProvisioningTask");
        cancelProvisioningTask();
        setServiceState(2);
        provisioningTask = new ProvisioningTask(config, deviceConfig, this);
        new Thread(provisioningTask).start();
    }

    private void cancelProvisioningTask() {
        if (provisioningTask != null) {
            provisioningTask.cancel();
            provisioningTask = null;
        }
    }

    /**
     * Any earlier sign-in task is cancelled first. When IMS is disabled nothing new starts and the
     * state is unchanged, yet triggerRegistration still returns true.
     */
    private void startSignInSequence() {
        Log.log("OblafenApiController: startSignInSequence: isDisabled=", imsDisabled);
        cancelSignInTask();
        if (!imsDisabled) {
            setServiceState(3);
            signInTask = new SignInTask(context, config, batteryMonitor, this);
            new Thread(signInTask).start();
        }
    }

    private void cancelSignInTask() {
        if (signInTask != null) {
            signInTask.cancel();
            signInTask = null;
        }
    }

    /**
     * Index 0 and out-of-range indexes give false, so only configs at index 1 or above can report
     * enabled. Example: with three configs and a setting of 2, the third config's enabled flag is
     * returned.
     */
    public boolean isCurrentNetworkEnabled() {
        final List allConfigs = NetworkConfigLoader.getAllConfigs(config);
        final int selectedConfig = getSelectedNetworkIndex(allConfigs);
        if (selectedConfig > 0 && selectedConfig < allConfigs.size()) {
            NetworkConfig selectedContract = (NetworkConfig) allConfigs.get(selectedConfig);
            return selectedContract.enabled;
        }
        else {
            return false;
        }
    }

    /**
     * Falls back to 0 when the stored index is at or past the end of the list; for example, 5 with
     * three configs gives 0. Negative values are returned unchanged.
     */
    private int getSelectedNetworkIndex(List allConfigs) {
        int selectedConfig = SettingsController.getInstance().getIntSetting("SETTING_NETWORK_CONFIG", 0);
        if (selectedConfig >= allConfigs.size()) {
            selectedConfig = 0;
        }
        return selectedConfig;
    }

    /**
     * Starts provisioning only when the device is not yet provisioned and no task is running.
     * Returns whether it started one.
     */
    public synchronized boolean triggerProvisioning() {
        boolean triggered = false;
        if (!provisioned && provisioningTask == null) {
            startProvisioningTask();
            triggered = true;
        }
        return triggered;
    }

    /**
     * Same pattern for sign-in: it needs an unregistered state and no sign-in task already
     * running.
     */
    @Override
    public synchronized boolean triggerRegistration() {
        boolean triggered = false;
        if (!registered && signInTask == null) {
            startSignInSequence();
            triggered = true;
        }
        return triggered;
    }

    /**
     * Acts only when provisioned. It stops sign-in, signs the client out and records fault 10
     * through onRegistrationFailed, which notifies listeners and stores
     * ALLOW_BACKGROUND_REGISTRATION as false. If signOut throws, nothing is recorded and false is
     * returned.
     */
    @Override
    public synchronized boolean triggerUnregistration() {
        boolean triggered = false;
        if (provisioned) {
            cancelSignInTask();
            try {
                OblafenController.getClientImpl().signOut();
                onRegistrationFailed(10, null);
                triggered = true;
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
        return triggered;
    }

    /**
     * Notify by battery events.
     */
    public void notifyBatteryTooLow() {
        // Acts only while connected. It blocks registration, unregisters, and records fault 11,
        // which leaves the background-registration setting untouched and later allows
        // onBatteryLevelSufficient to retry. It then dispatches an end-user message with error
        // code 11.
        if (OblafenController.isConnected()) {
            try {
                registrationBlocked = true;
                OblafenController.getInstance().unregister();
                onRegistrationFailed(11, "Battery too low");
                EndUserMessage msg = new EndUserMessage();
                msg.id = "battery_msg";
                msg.type = 1;
                msg.purpose = 3;
                msg.errorCode = 11;
                OblafenController.getInstance().getListener().dispatch(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onBatteryLevelSufficient() {
        // Retries only when provisioned, unregistered, and the last failure was the battery fault
        // 11.
        if (!isRegistered() && isProvisioned() &&
                registrationFaultId == 11) {

            Log.logDebug("OblafenApiController: onBatteryLevelSufficient: trigger registration");
            startSignInSequence();
        }
    }

    public void registerIfRequired() {
        // Acts only after a battery or roaming block. It skips when already registered, when not
        // provisioned, or when a sign-in task is running.
        if (registrationBlocked) {
            Log.logDebug("OblafenApiController: registerIfRequired: isRegistrationComplete=", registered,
                ", isProvisioningComplete=", provisioned, ", registrationFaultId=",
                    registrationFaultId, ", registrationTask=", signInTask);
            if (!registered && provisioned && signInTask == null) {
                startSignInSequence();
            }
        }
    }

    public void onRoamingWhenNotAllowed() {
        Log.logDebug("OblafenApiController: onRoamingWhenNotAllowed: isRegistrationComplete=", registered);
        // Only a registered client is unregistered. Fault 12 is not the battery code, so
        // onRegistrationFailed also sets ALLOW_BACKGROUND_REGISTRATION to false.
        if (registered) {
            try {
                registrationBlocked = true;
                OblafenController.getInstance().unregister();
                onRegistrationFailed(12,
                        "Not allowed in roaming");
                EndUserMessage msg = new EndUserMessage();
                msg.id = "roaming_msg";
                msg.type = 1;
                msg.purpose = 3;
                msg.errorCode = 12;
                OblafenController.getInstance().getListener().dispatch(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Clears the startup fault and chains straight into provisioning while holding the lock.
     */
    @Override
    public synchronized void onStartupSequenceSucceeded() {
        Log.log("OblafenApiController: onStartupSequenceSucceeded");
        cancelStartupTask();
        startupSucceeded = true;
        startupFaultId = 0;
        startupFaultInfo = null;
        startProvisioningTask();
    }

    /**
     * Leaves serviceState at 1 and startupTask null. With one of the listed fault ids, that lets
     * onDataConnectionAvailable restart startup.
     */
    @Override
    public void onStartupSequenceFailed(int oblafenFaultId, String oblafenFaultInfo) {
        Log.log("OblafenApiController: onStartupSequenceFailed: faultId=", oblafenFaultId, ", faultInfo=", oblafenFaultInfo);
        startupSucceeded = false;
        startupFaultId = oblafenFaultId;
        startupFaultInfo = oblafenFaultInfo;
        cancelStartupTask();
        notifyServiceFailure(startupFaultId, startupFaultInfo);
    }

    public void setDeviceConfig(NetworkConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    /**
     * Clears every provisioning fault field, starts sign-in, then stores the local user URI.
     */
    @Override
    public void onProvisioningSucceeded() {
        Log.log("OblafenApiController: onProvisioningSucceeded");
        cancelProvisioningTask();
        provisioned = true;
        provisioningFaultId = 0;
        provisioningFaultInfo = null;
        provisioningErrorTitle = null;
        provisioningErrorMessage = null;
        startSignInSequence();
        storeLocalUserUri();
    }

    /**
     * Any error, including a missing client, is logged and ignored.
     */
    private void storeLocalUserUri() {
        try {
            OblafenClient client = OblafenController.getClientImpl();
            String myUri = client.getLocalUserUri();
            PreferencesController.setPreference(context, "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI", myUri);
            Log.logDebug("OblafenApiController: storeLocalUserUri: stored myUri=", myUri);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The task's debug code and error texts are read before cancelProvisioningTask sets the field
     * to null. The state stays at 2, which onDataConnectionAvailable checks.
     */
    @Override
    public void onProvisioningFailed2(int oblafenFaultId, String oblafenFaultInfo) {
        provisioned = false;
        provisioningFaultId = oblafenFaultId;
        provisioningFaultInfo = oblafenFaultInfo;
        if (provisioningTask != null) {
            provisioningDebugErrorCode = provisioningTask.debugErrorCode;
        }
        Log.log("OblafenApiController: onProvisioningFailed: faultId=", oblafenFaultId,
                ", faultInfo=", oblafenFaultInfo, ", provisioningDebugErrorCode=", provisioningDebugErrorCode);
        if (provisioningTask != null) {
            provisioningErrorTitle = provisioningTask.errorTitle;
            provisioningErrorMessage = provisioningTask.errorMessage;
        }
        // Fault 18 stores RCS_SERVICE_BLOCKED and sets imsDisabled, so no later sign-in starts.
        if (oblafenFaultId == 18) {
            disableImsService(true, 18);
        }
        cancelProvisioningTask();
        notifyServiceFailure(provisioningFaultId, provisioningFaultInfo);
    }

    /**
     * Listeners are told only on a real change, each inside its own try, so one failing listener
     * does not stop the rest. Callbacks run on the caller's thread, sometimes while this object's
     * lock is held.
     */
    private void setServiceState(int setServiceState) {
        Log.logDebug("OblafenApiController: setServiceState: serviceState=", setServiceState);
        if (serviceState != setServiceState) {
            serviceState = setServiceState;
            for (OblafenServiceListener l : getListeners()) {
                try {
                    l.onOblafenServiceStateChanged(serviceState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes the current state with the fault, so listeners can tell which stage failed; for
     * example, state 2 with fault 18 is a provisioning block.
     */
    private void notifyServiceFailure(int faultId, String faultInfo) {
        for (OblafenServiceListener l : getListeners()) {
            try {
                l.onOblafenServiceFailure(serviceState, faultId, faultInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the fault and the task's debug code before the task is cancelled. Every fault except
     * 11 stores ALLOW_BACKGROUND_REGISTRATION as false. A task debug code of 128 disables IMS
     * permanently, with the fault id stored. The state is not changed; listeners only hear of the
     * failure.
     */
    @Override
    public void onRegistrationFailed(int oblafenFaultId, String oblafenFaultInfo) {
        Log.log("OblafenApiController: onRegistrationFailed: faultId=", oblafenFaultId);
        registered = false;
        registrationFaultId = oblafenFaultId;
        registrationFaultInfo = oblafenFaultInfo;
        if (signInTask != null) {
            registrationDebugErrorCode = signInTask.debugErrorCode;
        }
        // we store disable flag only if registration failure is different from battery
        if (oblafenFaultId != 11) {
            SettingsController.getInstance().setSetting("ALLOW_BACKGROUND_REGISTRATION",
                    "false");
            SettingsController.getInstance().saveSettings();
        }
        // handle special case
        if (signInTask != null && signInTask.debugErrorCode == 128) {
            disableImsService(true, oblafenFaultId);
        }
        cancelSignInTask();
        notifyServiceFailure(registrationFaultId, registrationFaultInfo);
    }

    /**
     * Starts the version check and enables joyn. It records the SIM serial for onSimStateChanged,
     * clears the block and the fault, starts the client's init task, stores
     * ALLOW_BACKGROUND_REGISTRATION as true and moves to state 4. A telephony error is logged and
     * does not stop these steps.
     */
    @Override
    public void onRegistrationSucceeded() {
        Log.log("OblafenApiController: onRegistrationSucceeded");
        startPeriodicVersionCheck();
        RcsPreferences.setJoynEnabled(context, true);

        // Remember SIM serial number at sign in
        try {
            TelephonyManager phone = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            simSerialNumber = phone.getSimSerialNumber();
            String deviceId = phone.getSubscriberId();
            Log.logDebug("OblafenApiController: onRegistrationSucceeded: simSerialNumber=", simSerialNumber
                , ", subscriberId=", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        registrationBlocked = false;
        registered = true;
        registrationFaultId = 0;
        registrationFaultInfo = null;

        OblafenController.getInstance().startInitTask();
        service.disableStats();
        cancelSignInTask();
        // remember that back-ground registration was previously enabled
        SettingsController.getInstance().setSetting("ALLOW_BACKGROUND_REGISTRATION",
                "true");
        SettingsController.getInstance().saveSettings();
        serviceReady = true;
        setServiceState(4);
        storeCapConfig();
    }

    /**
     * Null values are skipped, so a value stored earlier stays in place.
     */
    private void storeCapConfig() {
        try {
            OblafenClient client = OblafenController.getClientImpl();
            String capServerUrl = client.getConfig("Cap.BaseUrl");
            String capVersion = client.getConfig("Cap.ApiVersion");
            if (capServerUrl != null) {
                PreferencesController.setPreference(context,
                        "Cap.BaseUrl", capServerUrl);
            }
            if (capVersion != null) {
                PreferencesController.setPreference(context,
                        "Cap.ApiVersion", capVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The permanent path stores the fault id under RCS_SERVICE_BLOCKED; the in-memory flag is set
     * in both cases. Every caller here passes true.
     */
    private void disableImsService(boolean permanently, int oblafenFaultId) {
        Log.log("OblafenApiController: disableImsService: isPermanent=", permanently);
        if (permanently) {
            SettingsController.getInstance().setSetting("RCS_SERVICE_BLOCKED",
                    String.valueOf(oblafenFaultId));
            SettingsController.getInstance().saveSettings();
        }
        imsDisabled = true;
    }

    @Override
    public void bindToService(Context context, oblafen.OblafenServiceListener serviceConnection) {

    }

    @Override
    public void unbind(Context context) {

    }

    @Override
    public void stopService(Context context) {

    }

    @Override
    public OblafenClient getOblafenClient() {
        return null;
    }

    @Override
    public int getServiceState() {
        return serviceState;
    }

    public boolean isStartupSucceeded() {
        return startupSucceeded;
    }

    @Override
    public int getStartupFaultId() {
        return startupFaultId;
    }

    @Override
    public String getStartupFaultInfo() {
        return startupFaultInfo;
    }

    @Override
    public boolean isProvisioned() {
        return provisioned;
    }

    @Override
    public int getProvisioningFaultId() {
        return provisioningFaultId;
    }

    @Override
    public String getProvisioningFaultInfo() {
        return provisioningFaultInfo;
    }

    @Override
    public String getProvisioningErrorMessage() {
        return provisioningErrorMessage;
    }

    @Override
    public String getProvisioningErrorTitle() {
        return provisioningErrorTitle;
    }

    public boolean isRegistered() {
        return registered;
    }

    @Override
    public int getRegistrationFaultId() {
        return registrationFaultId;
    }

    @Override
    public String getRegistrationFaultInfo() {
        return registrationFaultInfo;
    }

    @Override
    public ClientVersion getClientVersion() {
        return null;
    }

    /**
     * The background-registration setting is read and logged, but the result depends only on
     * serviceReady.
     */
    @Override
    public boolean isServiceReady() {
        final boolean allowBackgroundRegistration = SettingsController.getInstance().
                getBooleanSetting("ALLOW_BACKGROUND_REGISTRATION");
        Log.log("OblafenApiController: isServiceReady: allowBgReg=", allowBackgroundRegistration);
        return serviceReady;
    }

    /**
     * Restarts a stage that failed with one of the listed fault ids. Startup reruns when no
     * startup task exists and the state is still 1. Otherwise provisioning reruns when its task is
     * gone and the state is 2. Example: startup fails with fault 17, the state is set to 0, and
     * startStartupSequence passes its guard and reruns with the saved request.
     */
    public void onDataConnectionAvailable() {
        boolean startupFailedBecauseOfDataConnection =
                startupFaultId == 2 ||
                        startupFaultId == 1 ||
                        startupFaultId == 17 ||
                        startupFaultId == 34 ||
                        startupFaultId == 31 ||
                        startupFaultId == 3 ||
                        startupFaultId == 29 ||
                        startupFaultId == 22;

        boolean provisioningFailedBecauseOfDataConnection = startupSucceeded && !provisioned &&
                (provisioningFaultId == 20 ||
                        provisioningFaultId == 16 ||
                        provisioningFaultId == 17);

        Log.logDebug("OblafenApiController: onDataConnectionAvailable: isStartupFault=",
                startupFailedBecauseOfDataConnection, ", isProvisioningFailed=",
                provisioningFailedBecauseOfDataConnection);

        if (startupTask == null && serviceState == 1 &&
                !startupSucceeded && startupFailedBecauseOfDataConnection) {

            // resume startup task as data connection is now available and it initially failed due to connectivity trouble
            serviceState = 0;
            startStartupSequence(startupRequest, forceStartup);

        } else if (provisioningTask == null && serviceState == 2 &&
                !provisioned && provisioningFailedBecauseOfDataConnection) {

            startProvisioningTask();
        }
    }

    /**
     * Acts only while a native RCS client runs and this client is connected. It unregisters,
     * records fault 22 (which clears background registration) and dispatches a type-4 message with
     * error code 22.
     */
    public void onRegistrationRefresh() {
        final boolean nativeRunning = OblafenController.isNativeRcsRunning(context);
        Log.logDebug("OblafenApiController: onRegistrationRefresh: isNativeRunning=", nativeRunning);
        // registration refresh only kicks in if a native RCS-e client is running
        if (nativeRunning && OblafenController.isConnected()) {
            try {
                OblafenController.getInstance().unregister();
                onRegistrationFailed(22,
                        "Another RCS-e client is alreay enabled");
                EndUserMessage msg = new EndUserMessage();
                msg.id = "native_rcs_running_msg";
                msg.type = 4;
                msg.purpose = 3;
                msg.errorCode = 22;
                OblafenController.getInstance().getListener().dispatch(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fault is cleared first, but triggerProvisioning still refuses when already provisioned
     * or when a task is running.
     */
    @Override
    public void retryProvisioning() {
        Log.logDebug("OblafenApiController: retryProvisioning");
        provisioningFaultId = 0;
        provisioningFaultInfo = null;
        triggerProvisioning();
    }

    @Override
    public void retryRegistration() {
        Log.logDebug("OblafenApiController: retryRegistration");
        retryRegistrationInternal();
    }

    /**
     * Returns whether sign-in started; the fault is cleared even when it did not.
     */
    public boolean retryRegistrationInternal() {
        Log.logDebug("OblafenApiController: retryRegistrationInternal");
        registrationFaultId = 0;
        registrationFaultInfo = null;
        return triggerRegistration();
    }

    @Override
    public void onDeviceFound() {

    }

    /**
     * Runs the client's reprovisioning and provisioning calls, then the normal success path into
     * sign-in. An exception from either call skips the success path.
     */
    @Override
    public void onProvisioningComplete() {
        Log.logDebug("OblafenApiController: onProvisioningComplete");
        try {
            OblafenController.getClientImpl().reProvisioning();
            OblafenController.getClientImpl().provisioning();
            this.onProvisioningSucceeded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The incoming code is ignored; each such failure is reported as fault 26.
     */
    @Override
    public void onProvisioningFailed(int i) {
        this.onProvisioningFailed2(26, " pair device failed!");
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice provisioningDevice) {

    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice provisioningDevice) {

    }

    @Override
    public void onSMSProvisioningStepChanged(int i) {

    }

    /**
     * Acts only on a ready SIM with a non-empty serial. Startup that failed with fault 17 or 34 is
     * resumed by scheduling a DataConnectionTask, whatever the registration state.
     */
    public void onSimStateChanged() {
        // if we have been registered using another SIM card, then shut ourselves down
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        String newSimSerialNumber = tm.getSimSerialNumber();
        Log.logDebug("OblafenApiController: onSIMStateChanged: simState=", simState, ", simSerialNumber=",
                newSimSerialNumber);

        if (simState == TelephonyManager.SIM_STATE_READY && newSimSerialNumber != null &&
                newSimSerialNumber.length() > 0) {

            if (isRegistered() && config != null && config.registrationEnabled) {
                Log.logDebug("OblafenApiController: onSIMStateChanged: simSerialNumber:", newSimSerialNumber,
                        ", onRegistration: ", simSerialNumber);
                // An empty or unrecorded serial from registration never counts as a change.
                if (simSerialNumber != null && simSerialNumber.length() > 0 &&
                        !newSimSerialNumber.equals(simSerialNumber)) {

                    Log.logDebug("OblafenApiController: onSIMStateChanged: SIM has changed!");
                    killBeam();
                }
            }
            // we need to resume startup as new SIM card is operational
            if (!startupSucceeded && (startupFaultId == 17 ||
                    startupFaultId == 34)) {
                ThreadManager.schedule2(new DataConnectionTask(this), 0, 3000);
            }
        }
    }

    /**
     * Both the broadcast and the stop request go through the stored context.
     */
    private void killBeam() {
        Log.logDebug("OblafenApiController: killBeam");
        Intent intent = new Intent("com.meldevo.beam.shutdown");
        context.sendBroadcast(intent);

        // Also stop the service directly in case the broadcast is not received
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.oblafen.service");
        context.stopService(serviceIntent);
    }

    @Override
    public int getProvisioningDebugErrorCode() {
        return provisioningDebugErrorCode;
    }

    @Override
    public int getRegistrationDebugErrorCode() {
        return registrationDebugErrorCode;
    }

    /**
     * Stops the client's packet trace when a client exists, then the service's log capture. An
     * exception in the first step skips the second.
     */
    public void shutdownTracing() {
        try {
            OblafenClientImpl client = OblafenController.getClientImpl();
            if (client != null) {
                client.stopPcapTrace();
            }
            service.stopLogCapture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
