package com.meldevo.oblafen.test.proberesult;

import java.util.UUID;

/**
 * Results of tests that succeed or fail each time they run: the two counts and the success rate
 * in percent.
 */
public abstract class CountingResults extends TestResults {

	protected CountingResults(int id, UUID uuid) {
		super(id, uuid);
		put("countSuccess", 0);
		put("countFailed", 0);
		put("successRate", 0);
	}

	public synchronized int getCountSuccess() {
		return (int) get("countSuccess");
	}

	public synchronized void setCountSuccess(int count) {
		put("countSuccess", count);
	}

	public synchronized int getCountFailed() {
		return (int) get("countFailed");
	}

	public synchronized void setCountFailed(int count) {
		put("countFailed", count);
	}

	/**
	 * Recomputes the success rate from the counts.
	 */
	public synchronized void setSuccessRate() {
		int total = getCountSuccess() + getCountFailed();
		put("successRate", total == 0 ? 0 : 100.0 * getCountSuccess() / total);
	}

	public synchronized void addSuccess() {
		setCountSuccess(getCountSuccess() + 1);
		setSuccessRate();
	}

	public synchronized void addFailure() {
		setCountFailed(getCountFailed() + 1);
		setSuccessRate();
	}
}
