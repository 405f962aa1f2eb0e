/*
 * Watches a ringing incoming call from a background loop and keeps launching the incoming-call
 * overlay activity while the in-call screen is the top task and the display is on. Every half
 * second it reads the top activity of the running tasks, then the telephony call state. The loop
 * stops on the first tick where the call is no longer ringing, or when `running` is cleared from
 * outside. While the conditions hold, the overlay start is repeated on every tick.
 */
package com.meldevo.beam.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.meldevo.beam.IncomingCallOverlayActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.List;

class IncomingCallScreenDetectorTask extends SafeRunnable {

    boolean running = true;

    private final TelephonyManager telephonyManager;

    private final String remotePhoneNumber;

    private final Context context;
    
    private final PowerManager powerManager;

    private final String packageName;

    IncomingCallScreenDetectorTask(Context context, String remotePhoneNumber) {
        this.context = context;
        packageName = context.getPackageName();
        this.remotePhoneNumber = remotePhoneNumber;
        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void doRun() {
        Log.logDebug("IncomingCallScreenDetectorTask: start: remotePhoneNumber=", remotePhoneNumber);
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Clearing this flag from outside ends the loop once the current iteration finishes.
        while (running) {
            try {
                // Because the sleep comes first, the first check happens about 500 ms after the
                // task starts.
                Thread.sleep(500);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            boolean phoneAppInForeground = false;

            final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(2);

            if (runningTasks.size() > 0) {
                String topActivity = runningTasks.get(0).topActivity.toString();
                if (PhoneCallListener.isInCallScreen(topActivity)) {
                    phoneAppInForeground = true;
                }
                else {
                    int n = topActivity.indexOf(packageName);
                    if (n > -1) {
                        phoneAppInForeground = false;
                    }
                }
            }

            final int callState = telephonyManager.getCallState();
            // Any state other than ringing ends the loop at the end of this tick and blocks the
            // launch below. That covers offhook after the call is answered and idle after a missed
            // call.
            if (callState != TelephonyManager.CALL_STATE_RINGING) {
                running = false;
            }

            if (running && phoneAppInForeground && powerManager.isScreenOn() && callState == TelephonyManager.CALL_STATE_RINGING)
            {
                Log.logDebug("IncomingCallScreenDetectorTask: starting incoming call overlay");
                IncomingCallOverlayActivity.start(context, remotePhoneNumber);
            }
        }
        Log.logDebug("IncomingCallScreenDetectorTask: end");
    }
}
