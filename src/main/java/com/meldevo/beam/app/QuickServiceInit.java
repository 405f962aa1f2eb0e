/*
 * Binds to the IMS service SDK and turns its connection, state and failure callbacks into calls on
 * a deduplicated list of PeriodicRefresher listeners. connectToService registers the listener,
 * binds a fresh SDK and, unless delay events are ignored, schedules a 10 s fallback task that a
 * successful connect cancels. Once connected, the service state drives initializeClient, which
 * hands the SDK to OblafenController and signs in, and then the one-shot markInitialized and
 * markSignedIn notifications. The listener list is copied under the object lock, so notifications
 * run without holding it.
 */
package com.meldevo.beam.app;

import android.aidl.nexos.NexosImsSDKImpl;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.OblafenService2;
import oblafen.OblafenServiceState;
import oblafen.OblafenServiceListener;

public class QuickServiceInit implements OblafenServiceListener {

    /**
     * Raw list guarded by this object's lock through addListener and getListeners. A listener is
     * stored once, however often it is added.
     */
    private final ArrayList listeners = new ArrayList(3);

    boolean initialized;
    private boolean ignoreDelayEvent;

    /**
     * The no-argument Handler uses the Looper of the constructing thread, so the object must be
     * created on a thread that has one.
     */
    private final Handler mainHandler = new Handler();
    private OblafenClient oblafenClient;
    /**
     * Never reset, so performSignInActions fires at most once for the life of this object.
     */
    private boolean signedIn = false;
    private OblafenService2 imsSdk;
    private PeriodicTask delayedConnectTask;
    /**
     * Never reset, so onServiceInitDelayed is delivered at most once for the life of this object.
     */
    private boolean notReadyNotified;
    long connectStartTime;

    public QuickServiceInit() {
    }

    public void connectToService(Context context, PeriodicRefresher listener, boolean ignoreDelayEvent) {
        Log.logDebug("QuickServiceInit: connectToService: ignoreDelayEvent=", ignoreDelayEvent);
        connectStartTime = System.currentTimeMillis();

        this.ignoreDelayEvent = ignoreDelayEvent;

        addListener(listener);

        // Reset so that a reconnect can deliver onServiceInitComplete again through
        // markInitialized.
        initialized = false;

        imsSdk = new NexosImsSDKImpl();
        imsSdk.bindToService(context.getApplicationContext(), this);

        // With delay events on, a refresh task is posted and a PeriodicTask for the listener runs
        // after 10 000 ms unless onOblafenImsSDKConnected cancels it first. Any earlier pending
        // task is cancelled, so only one is scheduled.
        if (!ignoreDelayEvent) {
            //handle delayed service init event
            mainHandler.post(new RefreshStatusTask(this));
            cancelDelayedTask();
            delayedConnectTask = new PeriodicTask(listener);
            TaskScheduler.getInstance().schedule(delayedConnectTask, 1000 * 10);
        }
    }

    private void cancelDelayedTask() {
        if (delayedConnectTask != null) {
            delayedConnectTask.cancel();
        }
    }

    public void disconnectFromService(Context context) {
        if (imsSdk != null) {
            imsSdk.unbind(context);
            imsSdk.stopService(context);
            imsSdk = null;
            initialized = false;
        }
        oblafenClient = null;
    }

    private synchronized void addListener(PeriodicRefresher listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns a copy, so callers can iterate without the lock while listeners are still being
     * added.
     */
    final synchronized PeriodicRefresher[] getListeners() {
        return (PeriodicRefresher[])listeners.toArray(new PeriodicRefresher[listeners.size()]);
    }

    @Override
    public void onOblafenImsSDKConnected(OblafenService2 imsSdk) {
        Log.log("QuickServiceInit: onOblafenImsSDKConnected: dt=", System.currentTimeMillis() - connectStartTime);

        try {
            cancelDelayedTask();

            // The parameter shadows the field; onOblafenServiceStateChanged and initializeClient
            // read the field set in connectToService.
            int serviceState = imsSdk.getServiceState();
            Log.log("QuickServiceInit: onOblafenImsSDKConnected: serviceState=", serviceState);
            onOblafenServiceStateChanged(imsSdk.getServiceState());

            if (!imsSdk.isProvisioned()) {
                Log.log("QuickServiceInit: onOblafenImsSDKConnected: oblafen client not ready");
                // Delivers onServiceInitDelayed at most once, even though the 10 s fallback was
                // cancelled above.
                scheduleListenerNotify();
            }

            if (imsSdk.getStartupFaultId() != 0) {
                Log.log("QuickServiceInit: onOblafenImsSDKConnected: service in startup failed state");
                // passes the current service state, not a failure state
                onOblafenServiceFailure(serviceState, imsSdk.getStartupFaultId(), imsSdk.getStartupFaultInfo());
            }

        } catch (Exception e) {
            Log.logStackTrace(e, "QuickServiceInit: onOblafenImsSDKConnected: failed to get state");
            // Any exception while reading the state is reported as a failure with old state 0 and
            // a fixed fault id.
            onOblafenServiceFailure(0, 30, "QSI:onOblafenImsSDKConnected:NullPointerException");
        }
    }

    @Override
    public void onOblafenImsSDKDisconnected() {
        Log.log("QuickServiceInit: onOblafenImsSDKDisconnected");
        new Thread(new ServiceDisconnectTask()).start();
    }

    public boolean isClientInitialized() {
        return oblafenClient != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    private boolean isMainThread() {
        Thread thread = Looper.getMainLooper().getThread();
        return thread == Thread.currentThread();
    }

    final void scheduleListenerNotify() {
        // The flag is set even when ignoreDelayEvent is true, so a later call made with delay
        // events on still delivers nothing.
        if (!notReadyNotified) {
            notReadyNotified = true;
            if (!ignoreDelayEvent) {
                ListenerNotifyTask notifyTask = new ListenerNotifyTask(this);
                // On the main thread the listeners are called inline; on any other thread the task
                // is posted to the UI controller's main handler.
                if (isMainThread()) {
                    notifyTask.doRun();
                } else {
                    UIController.getMainHandler().post(notifyTask);
                }
            }
        }
    }

    /**
     * The service state with its fault ids as the service reports them now; null while not
     * bound or when the service cannot be asked.
     */
    public OblafenServiceState getServiceState() {
        // The field is read once, so a disconnectFromService that nulls it between the check and
        // the calls below cannot cause a NullPointerException.
        OblafenService2 sdk = imsSdk;
        if (sdk == null) {
            return null;
        }
        try {
            return new OblafenServiceState(sdk.getServiceState(), sdk.getStartupFaultId(),
                    sdk.getProvisioningFaultId(), sdk.getRegistrationFaultId());
        } catch (Exception e) {
            Log.logStackTrace(e, "QuickServiceInit: getServiceState");
            return null;
        }
    }

    public OblafenService2 getImsSdk() {
        return imsSdk;
    }

    @Override
    public void onOblafenShutdown() {
        // When the service shuts down, each listener is told to start its background work.
        PeriodicRefresher[] listeners = getListeners();
        for (PeriodicRefresher listener : listeners) {
            listener.startBackgroundWork();
        }
    }

    /**
     * Once a client is stored, later calls do nothing until the service hands another one (it
     * started again). A null client leaves the field unset, so the next state change tries again.
     */
    private void initializeClient() throws RemoteException {
        Log.log("QuickServiceInit: initializeClient");
        // Runs when no client is stored yet or when the SDK now returns a different instance.
        if (oblafenClient == null || oblafenClient != imsSdk.getOblafenClient()) {
            OblafenClient tmpClient = imsSdk.getOblafenClient();
            if (tmpClient == null) {
                Log.log("QuickServiceInit: initializeClient: oblafenClient is null!");
            } else {
                Log.log("QuickServiceInit: initializeClient: isProvisioned=", tmpClient.isProvisioned());
                oblafenClient = tmpClient;
                // The provider is set before signIn, and a failing signIn is only printed, so
                // listeners still get onOblafenClientReady.
                OblafenController.getInstance().setOblafenClientProvider(imsSdk);
                try {
                    OblafenController.getInstance().signIn(null, "", "", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                PeriodicRefresher[] listeners = getListeners();
                for (PeriodicRefresher listener : listeners) {
                    // Each listener's exception is caught, so the remaining listeners still get
                    // onOblafenClientReady.
                    try {
                        listener.onOblafenClientReady();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private void markInitialized() {
        // Fires onServiceInitComplete once per false-to-true change; connectToService and
        // disconnectFromService reset the flag.
        if (!initialized) {
            initialized = true;
            PeriodicRefresher[] listeners = getListeners();
            for (PeriodicRefresher listener : listeners) {
                listener.onServiceInitComplete();
            }
        }
    }

    private void markSignedIn() {
        Log.log("QuickServiceInit: initSignedIn: isSignedIn=", signedIn);
        if (!signedIn) {
            signedIn = true;
            PeriodicRefresher[] listeners = getListeners();
            for (PeriodicRefresher listener : listeners) {
                listener.performSignInActions();
            }
        }
    }

    @Override
    public void onOblafenServiceStateChanged(int serviceState) {
        try {
            Log.log("QuickServiceInit: onOblafenServiceStateChanged: serviceState=", serviceState);
            PeriodicRefresher[] listeners = getListeners();
            // Every state change first sends onOblafenClientError to each listener. If one
            // listener throws, the rest are skipped, because the catch sits outside the loop.
            for (PeriodicRefresher listener : listeners) {
                listener.onOblafenClientError();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // State 2 gets the client and reports any positive provisioning fault id. State 3
            // marks initialized only when the service says it is ready. State 4 marks both
            // initialized and signed in. Other states get only the error notification above.
            // Example: state 3 followed by state 4 gives a single onServiceInitComplete, at 3 if
            // the service is ready, otherwise at 4.
            if (serviceState == 2) {
                initializeClient();
                int faultId = imsSdk.getProvisioningFaultId();
                if (faultId > 0) {
                    onOblafenServiceFailure(serviceState, faultId, imsSdk.getProvisioningFaultInfo());
                }
            } else if (serviceState == 3) {
                initializeClient();
                if (imsSdk.isServiceReady()) {
                    markInitialized();
                }
            } else if (serviceState == 4) {
                initializeClient();
                markInitialized();
                markSignedIn();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onOblafenServiceFailure(int oldState, int faultId, String faultInfo) {
        Log.log("QuickServiceInit: onOblafenServiceFailure: faultId=", faultId);
        PeriodicRefresher[] listeners = getListeners();
        // Unlike onOblafenClientReady, a listener that throws here stops delivery to the later
        // listeners and the exception reaches the caller.
        for (PeriodicRefresher listener : listeners) {
            listener.onServiceFailed(oldState, faultId, faultInfo);
        }
    }
}
