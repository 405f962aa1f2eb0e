package com.oblafen.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: creates OblafenService, binds it with its main action (which starts the session
 * over the engine stand-in) and runs the main looper while waiting for the service.
 */
public final class RunningService {

    /** The actions the app binds the service with. */
    private static final String[] ACTIONS = { "com.oblafen.service", "com.oblafen.service.phone",
            "com.oblafen.service.settings", "com.meldevo.logger.START_LOGS", "com.oblafen.service.gaming" };

    public final ServiceController<OblafenService> controller;
    public final OblafenService service;
    public IBinder mainBinder;

    /** Creates the service, signs in with a phone number and hands the service to the app. */
    public static RunningService signedIn() throws Exception {
        RunningService running = new RunningService();
        if (running.signIn("33", "612345678") != 4) {
            running.destroy();
            throw new IllegalStateException("the service did not sign in");
        }
        running.connectApp();
        // Connecting, the app signs the client in once more (QuickServiceInit): a test starts
        // once that registration has come back, not while the client is signing in.
        running.waitFor(() -> com.oblafen.service.controller.OblafenController.isConnected());
        return running;
    }

    /**
     * Hands the service's binders to the app's bindService calls, explicit or by action, as
     * Android does for a declared service (Robolectric does not create services on bind).
     */
    public RunningService connectApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, OblafenService.class);
        for (String action : ACTIONS) {
            IBinder binder = "com.oblafen.service".equals(action) && mainBinder != null ? mainBinder
                    : service.onBind(new Intent(action));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action), name, binder);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setComponent(name), name, binder);
        }
        // The app bound the service when it started, before the service ran: Android connects it now.
        for (android.content.ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection instanceof android.aidl.nexos.NexosImsSDKImpl) {
                connection.onServiceConnected(name, mainBinder);
            }
        }
        // The service runs in its own process, which the activity manager lists.
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName() + ":service";
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
        return this;
    }

    /** The service of the test before, which ends with that test's process. */
    private static RunningService last;
    private boolean destroyed;

    public RunningService() {
        if (last != null) {
            last.destroy();
        }
        newProcess();
        // On a device the app and its service run in two processes; here they share one, and the
        // app's start (which resets the controllers it shares with the service) comes first, as the
        // app's receiver would start it on the service's first broadcast.
        com.meldevo.beam.app.BeamApp app = (com.meldevo.beam.app.BeamApp) RuntimeEnvironment.getApplication();
        if (com.meldevo.beam.app.BeamApp.getInstance() == null) {
            app.init();
            app.connectToService(true);
        }
        controller = Robolectric.buildService(OblafenService.class).create();
        service = controller.get();
        last = this;
    }

    /**
     * Each test runs as a fresh start of the app's process: the app's static instance, shared
     * scheduler and thread on screen that a previous test's application left behind are dropped,
     * as the process's death would drop them.
     */
    private static void newProcess() {
        try {
            java.lang.reflect.Field instance = com.meldevo.beam.app.BeamApp.class.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != RuntimeEnvironment.getApplication()) {
                instance.set(null, null);
            }
            // The process's shared scheduler dies with it: no task that a previous test's app left
            // queued runs in this one, nor can its end stop this one's tasks.
            java.lang.reflect.Field scheduler = com.meldevo.utils.TaskScheduler.class.getDeclaredField("instance");
            scheduler.setAccessible(true);
            if (scheduler.get(null) != null) {
                ((java.util.Timer) scheduler.get(null)).cancel();
                scheduler.set(null, null);
            }
            // No chat thread is on screen: a previous test may have left its chat screen open.
            com.meldevo.mms.transaction.MessagingNotification.setActiveThread(com.meldevo.mms.transaction.MessagingNotification.THREAD_NONE);
            // The app's crash reporter hands uncaught exceptions on to the handler the process had
            // before it: in a fresh process none, not the reporter a previous test's app installed.
            Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
            if (reporter instanceof org.acra.ErrorReporter) {
                java.lang.reflect.Field previous = org.acra.ErrorReporter.class.getDeclaredField("mDfltExceptionHandler");
                previous.setAccessible(true);
                previous.set(reporter, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public RunningService bindMain() {
        mainBinder = service.onBind(new Intent("com.oblafen.service"));
        return this;
    }

    /**
     * Binds the main action and signs in as a new user does: the network asks for the phone
     * number, which is handed to the client's provisioning, and the code that the network sends by
     * SMS reaches the service's SMS receiver. Returns the service state reached.
     */
    public int signIn(String countryCode, String number) throws Exception {
        bindMain();
        waitFor(() -> provisioning() != null && provisioning().getSMSProvisioningStep() == 1);
        provisioning().supplySMSProvisioningNumber(countryCode, number);
        waitFor(() -> provisioning().getSMSProvisioningStep() == 2);
        deliverProvisioningSms(com.meldevo.standin.engine.Local.otpFor(countryCode + number));
        return waitForState(4);
    }

    /** The provisioning SMS with these contents reaches the phone (the app's simulation broadcast). */
    public static void deliverProvisioningSms(String contents) {
        Intent sms = new Intent("com.meldevo.beam.mock.DATA_SMS");
        sms.putExtra("smsContents", contents);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }

    public static oblafen.provisioning.ProvisioningManager provisioning() {
        com.meldevo.oblafen.OblafenClientImpl client = com.oblafen.service.controller.OblafenController.getClientImpl();
        return client == null ? null : (oblafen.provisioning.ProvisioningManager) client.getService("ProvisioningManager");
    }

    /** Runs the main looper until the controller reports the state, for at most 20 s. */
    public int waitForState(int wanted) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        int state = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            OblafenApiController api = OblafenApiController.getInstance();
            state = api == null ? 0 : api.getServiceState();
            if (state == wanted) {
                break;
            }
            Thread.sleep(50);
        }
        return state;
    }

    /** Runs the main looper until check holds, for at most 20 s (four test JVMs share the machine). */
    public boolean waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
        return waitFor(check, 20000);
    }

    public boolean waitFor(java.util.concurrent.Callable<Boolean> check, long timeout) throws Exception {
        long deadline = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        // On a device the clock goes on while the service waits for the stack to sign out (it
        // gives up after 5 s); the test's paused clock goes on only when moved, here once the
        // shutdown has taken 15 s.
        Thread clock = new Thread(() -> {
            try {
                Thread.sleep(15000);
                while (true) {
                    Thread.sleep(500);
                    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
                }
            } catch (InterruptedException e) {
                // destroyed
            }
        });
        clock.setDaemon(true);
        clock.start();
        try {
            // The message store's observer outlives the test in its static field: the test's chats
            // left on screen stop listening to it, as they would when the process ends. A new list, not
            // a cleared one: the observer's timer thread may be walking the old one. This comes before
            // the app shuts down, and a call under way (it holds the tracker) ends first: a chat called
            // after shutdown throws, which ends the timer thread and every later test's reloads.
            java.lang.reflect.Field listeners = com.meldevo.tool.SmartMmsDbObserver.class.getDeclaredField("mWeakReferences");
            listeners.setAccessible(true);
            listeners.set(null, new java.util.ArrayList<Object>());
            java.lang.reflect.Field observer = com.meldevo.tool.SmartMmsDbObserver.class.getDeclaredField("instance");
            observer.setAccessible(true);
            if (observer.get(null) != null) {
                java.lang.reflect.Field tracker = com.meldevo.tool.SmartMmsDbObserver.class.getDeclaredField("mTracker");
                tracker.setAccessible(true);
                synchronized (tracker.get(observer.get(null))) {
                    // waits for the call under way
                }
            }
            controller.destroy();
            // The app's process ends with the test: its side of the service goes too.
            shadowOf(Looper.getMainLooper()).idle();
            com.meldevo.beam.app.BeamApp.shutdown();
            com.meldevo.portal.controllers.OblafenController.shutdown();
            shadowOf(Looper.getMainLooper()).idle();
            com.meldevo.standin.engine.ImsEngine.reset();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            clock.interrupt();
        }
    }
}
