/*
 * Runs the task code in doRun between start and end log lines that carry the thread name, thread
 * id and concrete class.
 */
package com.meldevo.utils;

/**
 * Runnable that catches and logs any Throwable thrown by {@link #doRun()}.
 */
public abstract class SafeRunnable implements Runnable {

	@Override
	public final void run() {
		String currentThreadInfo = null;
		try {
			currentThreadInfo = Thread.currentThread().getName() + "-" + Thread.currentThread().getId();
			Log.log("SafeRunnable [", currentThreadInfo, "] start: ", getClass().getName());
			doRun();
		} catch (Throwable t) {
			Log.logException(t, "SafeRunnable: EXCEPTION");
		}
		// The end line is logged even after a failure was caught.
		Log.log("SafeRunnable [", currentThreadInfo, "] end: ", getClass().getName());
	}

	public abstract void doRun();

}
