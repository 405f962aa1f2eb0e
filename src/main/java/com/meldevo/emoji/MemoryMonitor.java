package com.meldevo.emoji;

import android.app.ActivityManager;

import com.meldevo.utils.Log;

/**
 * Logs the device's free memory and this app's own use every INTERVAL_MS while running is set.
 */
class MemoryMonitor implements Runnable {
    static final long INTERVAL_MS = 30000;

    final ActivityManager activityManager;
    final String appName;
    volatile boolean running = true;

    MemoryMonitor(ActivityManager activityManager, String appName) {
        this.activityManager = activityManager;
        this.appName = appName;
    }

    @Override
    public void run() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        Runtime runtime = Runtime.getRuntime();
        while (running) {
            activityManager.getMemoryInfo(info);
            Log.log("MemoryMonitor: ", appName, " availMem=", info.availMem / 1024, "k lowMemory=", info.lowMemory,
                    " heapUsed=", (runtime.totalMemory() - runtime.freeMemory()) / 1024, "k heapMax=", runtime.maxMemory() / 1024, "k");
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
