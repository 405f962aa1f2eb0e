package com.meldevo.oblafen.test.proberesult;

import java.util.HashMap;
import java.util.UUID;

/**
 * The figures one test of a probe run gathers, by name, under the test's UUID. The id tells the
 * kind of test.
 */
public abstract class TestResults {

	public static final int SEND_MESSAGE = 0;
	public static final int SEND_FILE = 1;
	public static final int CALL = 2;
	public static final int VIDEOCALL = 3;
	public static final int REGISTER = 4;

	private final int testResultsId;
	private final UUID testResultsUUID;
	protected final HashMap<String, Number> results = new HashMap<String, Number>();

	protected TestResults(int testResultsId, UUID uuid) {
		this.testResultsId = testResultsId;
		this.testResultsUUID = uuid;
	}

	public int getTestResultsId() {
		return testResultsId;
	}

	public UUID getTestResultsUUID() {
		return testResultsUUID;
	}

	public HashMap getTestResultsHashMap() {
		return results;
	}

	protected synchronized double get(String key) {
		Number n = results.get(key);
		return n == null ? 0 : n.doubleValue();
	}

	protected synchronized void put(String key, double value) {
		results.put(key, Double.valueOf(value));
	}

	/**
	 * Adds one to the named count.
	 */
	public synchronized void increment(String key) {
		put(key, get(key) + 1);
	}
}
