package com.meldevo.oblafen.test.proberunnable;

import com.meldevo.utils.SafeRunnable;

import java.util.UUID;

/**
 * One step of a probe script: run numberOfRepetitions times (-1 until the test case is aborted)
 * with interval milliseconds between runs. Results are kept under the test's UUID, which a clone
 * shares.
 */
public abstract class Test extends SafeRunnable implements Cloneable {

	protected int numberOfRepetitions;
	protected long interval;
	protected UUID uuid;
	protected final String testName;

	protected Test(int numberOfRepetitions, long interval, UUID uuid, String testName) {
		this.numberOfRepetitions = numberOfRepetitions;
		this.interval = interval;
		this.uuid = uuid;
		this.testName = testName;
	}

	public UUID getTestUUID() {
		return uuid;
	}

	public String getTestName() {
		return testName;
	}

	public int getNumberOfRepetitions() {
		return numberOfRepetitions;
	}

	public long getInterval() {
		return interval;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits the interval; false when interrupted.
	 */
	protected boolean waitInterval() {
		try {
			Thread.sleep(interval);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
