/*
 * Runs a 100 ms polling loop during a phone call that shows an in-call overlay over the phone app
 * and hides it again. Each tick decides whether the phone app is in front, using process info on
 * Lollipop and later or the top task before that. The overlay is shown only when the display is
 * on, the call is offhook, the controller is connected and the task is older than 600 ms. It is
 * either a bound window service, a floating window or an activity, chosen by config flags. The
 * loop runs until `running` is cleared, and the service binding is released on exit.
 */
package com.meldevo.beam.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.oblafen.service.flootingwindow.DialerNativeOverlayWindow;
import com.meldevo.beam.DialerNativeOverlayActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;
import com.meldevo.utils.SafeRunnable;

import java.util.List;

import oblafen.buddylist.BuddyListService;

class PhoneAppDetectorTask extends SafeRunnable {

    private final PhoneCallListener detectorHelper;

    boolean running = true;
    CallSession config;

    private final TelephonyManager telephonyManager;

    private final Context context;

    private final PowerManager powerManager;

    private final String packageName;

    /**
     * Holds the screen state seen on the previous tick of the showing branch. Because it starts
     * false, the first tick with the screen lit counts as a screen-on change.
     */
    private boolean screenWasOn;

    private final long startTime;

    private OverlayServiceConnection overlayConnection;

    /**
     * Time in ms after which the loop lifts a suppression set by suppressOverlay.
     */
    private long suppressUntil;
    private boolean overlaySuppressed;

    private final BuddyListService buddyListClient;

    PhoneAppDetectorTask(Context context, CallSession config, BuddyListService buddyListClient, PhoneCallListener detectorHelper) {
        this.context = context;
        packageName = context.getPackageName();
        this.config = config;
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        startTime = System.currentTimeMillis();
        this.buddyListClient = buddyListClient;
        this.detectorHelper = detectorHelper;
    }

    @Override
    public void doRun() {
        Log.logDebug("PhoneAppDetectorTask: start");
        try {
            ActivityManager activityManager = (ActivityManager)BeamApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

            if (PhoneCallListener.overlayEnabled) {
                overlayConnection = new OverlayServiceConnection();
                Intent intent = new Intent(context, DialerNativeOverlayWindow.class);
                context.bindService(intent, overlayConnection, 0);
            }

            while (running) {
                boolean phoneAppInForeground = false;
                boolean ownAppOnTop = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                    phoneAppInForeground = PhoneCallListener.shouldShowOverlay(context, runningAppProcesses);
                } else {
                    final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(2);
                    if (runningTasks.size() > 0) {
                        String topActivity = runningTasks.get(0).topActivity.toString();
                        Log.logDebug("PhoneAppDetectorTask: topActivity=", topActivity);
                        if (PhoneCallListener.isInCallScreen(topActivity)) {
                            phoneAppInForeground = true;
                        } else {
                            int n = topActivity.indexOf(packageName);
                            if (n > -1) {
                                ownAppOnTop = true;
                            }
                        }
                    }
                }

                // Reads as (neither app on top) or (deadline passed). Example: suppressOverlay at
                // time t sets suppressUntil to t + 10000. With the in-call screen still on top,
                // the overlay stays hidden until t + 10000 passes, but switching to a third app
                // lifts the suppression at once. On Lollipop and later ownAppOnTop stays false, so
                // leaving the phone app also lifts it.
                if (!phoneAppInForeground && !ownAppOnTop || System.currentTimeMillis() > suppressUntil) {
                    overlaySuppressed = false;
                }

                boolean hideOverlay = true;
                if (phoneAppInForeground && config.overlayActive && !overlaySuppressed) {
                    final boolean displayOn = powerManager.isScreenOn();
                    // Service capabilities for the call's uri are queried only on a screen
                    // off-to-on change, not on every tick.
                    if (displayOn && !screenWasOn) {
                        try {
                            if (buddyListClient != null) {
                                buddyListClient.discoverServiceCaps(config.uri, "options");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    screenWasOn = displayOn;
                    final int callState = telephonyManager.getCallState();
                    // The 600 ms age check holds the overlay back right after the task is created.
                    if (screenWasOn && callState == TelephonyManager.CALL_STATE_OFFHOOK && OblafenController.isConnected() && System.currentTimeMillis() - startTime > 600) {
                        if (PhoneCallListener.overlayEnabled) {
                            try {
                                if (!overlayConnection.isOverlayShowing() && !BeamApp.getConfig().overlayDisabled) {
                                    Log.log("PhoneAppDetectorTask: starting overlay");
                                    if (BeamApp.getConfig().useFloatingWindow) {
                                        TimeFormatter.showIncallFloatingWindow(context, true, NetworkMode.MODE_CS, "");
                                    } else {
                                        DialerNativeOverlayWindow.show(context, config);
                                    }
                                }
                                // Cleared even when the overlay is already showing or is disabled
                                // in config, so the hide step below leaves the current state alone
                                // while the call conditions hold. A show that throws also keeps it
                                // cleared.
                                hideOverlay = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideOverlay = false;
                            }
                        } else {
                            Log.log("PhoneAppDetectorTask: starting overlay");
                            // When the floating window is configured, this activity path starts
                            // nothing but still keeps hideOverlay false.
                            if (!BeamApp.getConfig().overlayDisabled) {
                                if (!BeamApp.getConfig().useFloatingWindow) {
                                    DialerNativeOverlayActivity.show(context, config);
                                }
                                hideOverlay = false;
                            }
                        }
                    }
                }
                // Hiding happens only when overlayEnabled is true, so an overlay activity shown
                // above is never closed by this loop. The floating window is told to hide on every
                // such tick, while the window service is finished only when it reports showing.
                if (hideOverlay && PhoneCallListener.overlayEnabled) {
                    if (BeamApp.getConfig().useFloatingWindow) {
                        TimeFormatter.showIncallFloatingWindow(context, false, NetworkMode.MODE_CS, "");
                    } else {
                        if (overlayConnection.isOverlayShowing()) {
                            DialerNativeOverlayWindow.finish(context);
                        }
                    }
                }
                try {
                    Thread.sleep(100);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Runs even if the loop ended by a Throwable, so any binding made at the start is
            // released.
            if (overlayConnection != null) {
                try {
                    context.unbindService(overlayConnection);
                    overlayConnection = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.logDebug("PhoneAppDetectorTask: end");
        }
    }

    /**
     * Blocks showing the overlay for 10 s from now, unless the loop sees neither the phone app nor
     * this app on top and lifts the block earlier.
     */
    void suppressOverlay() {
        suppressUntil = System.currentTimeMillis() + 10000;
        overlaySuppressed = true;
    }
}
