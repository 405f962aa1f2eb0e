package com.meldevo.oblafen;

import com.meldevo.utils.Log;

/**
 * Keeps the partial wake lock while the native stack has timers due soon: every few seconds it
 * lets the stack's timer thread run, and when the next timer is further away it sets an alarm
 * for it and ends, releasing the lock.
 */
class KeepLockRunnable implements Runnable {

	private static final long SLEEP_INTERVAL = 3000;

	private final PowerLockManager manager;

	/** Set by PowerLockManager to end the thread. */
	volatile boolean abort;

	KeepLockRunnable(PowerLockManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		synchronized (manager.lock) {
			manager.threadActive = true;
		}
		try {
			while (!abort) {
				OblafenClientImpl client = manager.oblafenClient;
				if (client == null) {
					break;
				}
				client.joltTimerThread();
				int next = client.getNextTimerEvent();
				if (next < 0) {
					break;
				}
				if (next > SLEEP_INTERVAL) {
					synchronized (manager.lock) {
						manager.threadActive = false;
					}
					manager.setAlarm(next);
					break;
				}
				Thread.sleep(SLEEP_INTERVAL);
			}
		} catch (InterruptedException e) {
			Log.logDebug("KeepLockRunnable: interrupted");
		} finally {
			synchronized (manager.lock) {
				manager.threadActive = false;
			}
			manager.releasePowerLock();
			manager.terminateKeepLockThread();
		}
	}
}
