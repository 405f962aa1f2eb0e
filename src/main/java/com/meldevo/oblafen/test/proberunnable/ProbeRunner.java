package com.meldevo.oblafen.test.proberunnable;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A Loop of a probe script: runs its tests in order, numberOfRepetitions times (-1 until the test
 * case is aborted), waiting interval milliseconds after each round. With sendContinously the
 * results gathered so far are posted after each round.
 */
public class ProbeRunner extends Test {

	protected ArrayList<Test> runnables = new ArrayList<Test>();
	protected final boolean sendContinously;

	public ProbeRunner(int numberOfRepetitions, long interval, boolean sendContinously) {
		this(numberOfRepetitions, interval, sendContinously, UUID.randomUUID(), "Loop");
	}

	protected ProbeRunner(int numberOfRepetitions, long interval, boolean sendContinously, UUID uuid, String name) {
		super(numberOfRepetitions, interval, uuid, name);
		this.sendContinously = sendContinously;
	}

	public void addRunnable(Test test) {
		runnables.add(test);
	}

	public void addAllRunnable(List<Test> tests) {
		runnables.addAll(tests);
	}

	public List<Test> getRunnables() {
		return runnables;
	}

	@Override
	public void doRun() {
		Log.log("ProbeRunner: doRun: ", testName, " tests=", runnables.size(), " repeat=", numberOfRepetitions);
		for (int round = 0; numberOfRepetitions == -1 || round < numberOfRepetitions; round++) {
			if (!runRound()) {
				break;
			}
			if (sendContinously) {
				com.meldevo.oblafen.test.proberesult.Results.getInstance().postData();
			}
			if (TestCase.isCurrentAborted() || !waitInterval()) {
				break;
			}
		}
	}

	/**
	 * Runs every test once; false when the test case was aborted on the way.
	 */
	protected boolean runRound() {
		for (Test test : runnables) {
			if (TestCase.isCurrentAborted()) {
				return false;
			}
			test.run();
		}
		return !TestCase.isCurrentAborted();
	}

	@Override
	public Object clone() {
		ProbeRunner copy = (ProbeRunner) super.clone();
		copy.runnables = new ArrayList<Test>(runnables.size());
		for (Test test : runnables) {
			copy.runnables.add((Test) test.clone());
		}
		return copy;
	}
}
