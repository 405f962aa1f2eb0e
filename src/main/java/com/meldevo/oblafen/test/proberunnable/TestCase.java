package com.meldevo.oblafen.test.proberunnable;

import android.location.Location;

import com.meldevo.utils.Log;

import java.util.Calendar;
import java.util.UUID;

/**
 * The root of a probe script, and the test case currently loaded: its tests and loops run in
 * order, numberOfRepetitions times. It tracks which test is running and whether the run was
 * aborted, is done, and was closed, and carries where and over which connection it ran.
 */
public class TestCase extends ProbeRunner {

	private static TestCase instance = new TestCase(null, 0, 0);

	private volatile boolean running;
	private volatile boolean done;
	private volatile boolean aborted;
	private volatile boolean closed;
	private volatile Test currentTestRunning;

	private Location testCaseLocation;
	private String testCaseConnectionType;
	private String testCaseCellId;

	private TestCase(String name, int numberOfRepetitions, long interval) {
		super(numberOfRepetitions, interval, false, UUID.randomUUID(), name);
	}

	/**
	 * Creates the test case of a newly parsed script and makes it the current one.
	 */
	public static synchronized TestCase newInstance(String name, int numberOfRepetitions, long interval) {
		instance = new TestCase(name, numberOfRepetitions, interval);
		return instance;
	}

	public static synchronized TestCase getInstance() {
		return instance;
	}

	static boolean isCurrentAborted() {
		return getInstance().aborted;
	}

	@Override
	public void doRun() {
		Log.log("TestCase: doRun: start: ", testName);
		running = true;
		try {
			super.doRun();
		} finally {
			running = false;
			currentTestRunning = null;
			done = true;
			Log.log("TestCase: doRun: end: ", testName, " aborted=", aborted);
		}
	}

	public Calendar getCalendar() {
		return Calendar.getInstance();
	}

	public void setCurrentTestRunning(Test test) {
		currentTestRunning = test;
	}

	public Test getCurrentTestRunning() {
		return currentTestRunning;
	}

	/**
	 * Stops the run: each test checks this before its next step.
	 */
	public void stopTestCaseExecution() {
		aborted = true;
	}

	public void closeTestCase() {
		closed = true;
	}

	public boolean isTestAborted() {
		return aborted;
	}

	public boolean isTestDone() {
		return done;
	}

	public boolean isTestRunning() {
		return running;
	}

	public boolean isTestClosed() {
		return closed;
	}

	public Location getTestCaseLocation() {
		return testCaseLocation;
	}

	public void setTestCaseLocation(Location location) {
		this.testCaseLocation = location;
	}

	public String getTestCaseConnectionType() {
		return testCaseConnectionType;
	}

	public void setTestCaseConnectionType(String connectionType) {
		this.testCaseConnectionType = connectionType;
	}

	public String getTestCaseCellId() {
		return testCaseCellId;
	}

	public void setTestCaseCellId(String cellId) {
		this.testCaseCellId = cellId;
	}
}
