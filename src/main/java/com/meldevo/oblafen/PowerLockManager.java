/*
 * Keeps the device awake around timed wake-ups. setAlarm schedules an RTC_WAKEUP broadcast of a
 * private action; when this receiver gets that broadcast, it takes a partial wake lock and starts
 * a KeepLockRunnable on a new thread. init must run first, because it registers the receiver for
 * that action. release undoes init: it drops the lock, unregisters, cancels the pending alarm and
 * flags the running thread to abort. The wake lock and the thread reference are shared across
 * threads under the instance monitor, while threadActive is read under the separate lock object.
 */
package com.meldevo.oblafen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.meldevo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PowerLockManager extends BroadcastReceiver {
    
    OblafenClientImpl oblafenClient;
    
    private static final String ACTION_TIMER_EVENT = "com.meldevo.oblafen.TIMER_EVENT";
    /**
     * Every PendingIntent here uses this request code with the same action, so each new alarm
     * replaces the previous one and cancelAlarms can match it.
     */
    private static final int REQUEST_CODE_TIMER_EVENT = 10123;
    private static final boolean KEEP_LOCKS_FOREVER = false;
    /**
     * While threadActive is set, setAlarm drops any delay shorter than this.
     */
    private static final long POWER_LOCK_THREAD_SLEEP_INTERVAL = 3000;  // 3 seconds
    
    /**
     * Held from the first timer broadcast until releasePowerLock runs; null means no lock is held,
     * and that null test is what stops acquireLock from taking a second one.
     */
    private PowerManager.WakeLock powerWakeLock;
    /**
     * Set by release; once true, onReceive ignores any timer broadcast that still arrives.
     */
    private boolean isTerminated;
    private final SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm:ss.SSS");
    /**
     * Wall-clock time in milliseconds of the last scheduled alarm; it stays Long.MAX_VALUE until
     * setAlarm first runs.
     */
    long nextAlarm = Long.MAX_VALUE;
    
    /**
     * Monitor for threadActive, separate from the instance monitor that guards keepLockThread.
     */
    final Object lock = new Object();
    boolean threadActive = false;

    PowerLockManager(OblafenClientImpl nxClient) {
        oblafenClient = nxClient;
    }

    public void init() {
        IntentFilter filter = new IntentFilter(ACTION_TIMER_EVENT);
        // Registered at runtime, so timer broadcasts reach this instance only between init and
        // release.
        oblafenClient.getContext().registerReceiver(this, filter);
        startInitialAlarm();
    }

    /**
     * The lock is released and isTerminated set before anything else. oblafenClient is cleared last
     * because cancelAlarms still needs its context. init cannot run again after this.
     */
    public void release() {    
        releasePowerLock();
        isTerminated = true;
        oblafenClient.getContext().unregisterReceiver(this);
        cancelAlarms();
        abortKeepLockThread();
        oblafenClient = null;
    }
     
    private void startInitialAlarm() {
        // No alarm is scheduled at start-up
    }
    
    private void cancelAlarms() {
        final Context ctx = oblafenClient.getContext();
        final Intent intent = new Intent(ACTION_TIMER_EVENT);
        // Builds a PendingIntent with the same action and request code that setAlarm used, which
        // is what AlarmManager.cancel matches on.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_TIMER_EVENT, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    
    public void setAlarm(long delay) {
        // Short delays are not scheduled while the keep-lock thread is active
        synchronized(lock) {
            // Example: with the thread active, setAlarm(2000) returns here without scheduling
            // anything, while setAlarm(3000) still replaces the alarm.
            if (delay < POWER_LOCK_THREAD_SLEEP_INTERVAL && threadActive)
                return;
        }
        final Context ctx = oblafenClient.getContext();        
        final Intent intent = new Intent(ACTION_TIMER_EVENT);
        // FLAG_CANCEL_CURRENT discards any existing matching PendingIntent before creating this
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, REQUEST_CODE_TIMER_EVENT, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        nextAlarm = System.currentTimeMillis() + delay;
        // Logging failures are caught so they cannot stop the alarm from being set.
        try {
            Log.logDebug ("PowerLockManager: setAlarm: delay=", delay, ", nextAlarm = ", sdf.format(new Date (nextAlarm)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Cancelling and then setting leaves at most one pending timer alarm for this action and
        // request code.
        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP takes an absolute wall-clock time and wakes the device, so a five-second
        // delay gives nextAlarm = now + 5000.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarm, pendingIntent);
    }

    private void acquireLock() {
        try {
            if (powerWakeLock == null) {
                // Create and acquire a new lock
                powerWakeLock = ((PowerManager)oblafenClient.getContext().getSystemService(Context.POWER_SERVICE)).
                    newWakeLock (PowerManager.PARTIAL_WAKE_LOCK, "OblafenClient");
                powerWakeLock.acquire();
                Log.logDebug ("PowerLockManager: PARTIAL_WAKE_LOCK acquired -- ", sdf.format(new Date()));
            }
        } catch (Throwable ex) {
            // Failures are logged and swallowed, so callers continue as if the lock had been
            // taken.
            Log.logException(ex, "PowerLockManager: acquirePowerLock: EXCEPTION");
        }
    }

    final void releasePowerLock() {
        try {
            if (powerWakeLock != null) {
                powerWakeLock.release();   
                // Cleared so that a later acquireLock creates a fresh lock.
                powerWakeLock = null;
                Log.logDebug ("PowerLockManager: PARTIAL_WAKE_LOCK released -- ", sdf.format(new Date()));
            }
        } catch (Throwable ex) {
            Log.logException(ex, "PowerLockManager: releasePowerLock: EXCEPTION");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.logDebug("PowerLockManager: onReceive: action=", action);
        if (ACTION_TIMER_EVENT.equals(action) && !isTerminated) {
            startKeepLockThread();
        }
    }
    
    private KeepLockRunnable keepLockThread;

    private synchronized void startKeepLockThread() {
        // Only one keep-lock thread runs at a time: a broadcast that arrives while one runs does
        // nothing, and the wake lock is taken only when a new thread starts.
        if (keepLockThread == null) {
            acquireLock();            
            // The runnable is given this manager, so it can call the package-visible
            // terminateKeepLockThread and releasePowerLock.
            keepLockThread = new KeepLockRunnable(this);
            Thread thread = new Thread(keepLockThread);
            thread.start();
            Log.logDebug("PowerLockManager: startKeepLockThread started");
        }
    }
    
    final synchronized void terminateKeepLockThread() {
        // Clears the reference under the instance monitor so that the next timer broadcast can
        // start a new thread.
        keepLockThread = null;
    }
    
    private synchronized void abortKeepLockThread() {
        if (keepLockThread != null) {
            // Only sets the runnable's abort flag; the thread is not interrupted or joined here.
            keepLockThread.abort = true;
            keepLockThread = null;
        }
    }
    
}
