package com.meldevo.oblafen.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.test.probemode.LongPolling;
import com.meldevo.oblafen.test.probemode.ProbesMode;
import com.meldevo.oblafen.test.probeparser.ParseErrorTracker;
import com.meldevo.oblafen.test.probeparser.ProbeParser;
import com.meldevo.oblafen.test.proberesult.FileLists;
import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.portal.controllers.CapUtilities;
import com.meldevo.utils.Log;

import java.io.File;

import oblafen.testing.TestRunner;

/**
 * The "probe" service: runs probe scripts (a TestCase of tests and loops, as XML) against the
 * client and gathers their results. A script comes from the app (parseXMLtest) or, in probe mode,
 * from the CAP server that LongPolling asks for commands; then the results are posted to that
 * server when the run ends.
 */
public class ProbeServiceImpl extends InternalService implements TestRunner {

	private static final String XML_FILE_NAME = "probe.xml";

	private LongPolling probeModeExecution;

	public ProbeServiceImpl(OblafenClientImpl client) {
		super(client);
	}

	@Override
	public String getName() {
		return "probe";
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
		stopTestCaseExecution();
	}

	@Override
	public void terminate() {
		disableTestMode();
		stopTestCaseExecution();
	}

	/**
	 * Probe mode: asks the CAP server (the client's Cap.BaseUrl setting, where results go too)
	 * for commands until disabled.
	 */
	@Override
	public void enableTestMode() {
		String capBaseUrl = CapUtilities.getCapBaseUrl(oblafenClient.getContext(), oblafenClient);
		if (capBaseUrl != null) {
			ProbesMode.getInstance().setCapBaseUrl(capBaseUrl);
		}
		ProbesMode.getInstance().setProbeService(this);
		ProbesMode.getInstance().setTestModeEnable(true);
		LongPolling polling = new LongPolling();
		setProbeModeExecution(polling);
		polling.execute();
	}

	@Override
	public void disableTestMode() {
		ProbesMode.getInstance().setTestModeEnable(false);
		probeModeExecution = null;
	}

	@Override
	public boolean isTestModeEnable() {
		return ProbesMode.getInstance().isTestModeEnable();
	}

	public void setProbeModeExecution(LongPolling execution) {
		probeModeExecution = execution;
	}

	@Override
	public String getXMLFilePath() {
		File dir = oblafenClient.getContext().getExternalFilesDir(null);
		if (dir == null) {
			dir = oblafenClient.getContext().getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	@Override
	public String getXMLFileName() {
		return XML_FILE_NAME;
	}

	/**
	 * Parses the script (XML text, or the path of a file holding it) and runs it on its own
	 * thread. Gives {"OK" or "ERROR", the number of elements parsed}.
	 */
	@Override
	public String[] parseXMLtest(String xml) {
		return parseAndStart(xml, false);
	}

	/**
	 * A script sent by the CAP server in probe mode: runs like parseXMLtest, under the test case
	 * name given, and posts the results to the server when it ends.
	 */
	public String[] parseXMLtestMode(String xml, String testCaseName) {
		Results.getInstance().setTestName(testCaseName);
		return parseAndStart(xml, true);
	}

	private String[] parseAndStart(String xml, boolean postWhenDone) {
		if (TestCase.getInstance().isTestRunning()) {
			Log.log("ProbeServiceImpl: parse: a test case is already running");
			return new String[]{"ERROR", "0"};
		}
		Results.getInstance().resetResults();
		MessageLists.getInstance().clearList();
		FileLists.getInstance().clearList();
		ParseErrorTracker.getInstance().resetErrorTracker();

		boolean isFile = xml != null && !xml.trim().startsWith("<") && new File(xml).isFile();
		final ProbeRunner testCase = new ProbeParser().parse(isFile ? "file" : "string", xml);
		String parsed = ParseErrorTracker.getInstance().getErrorTrackString();
		if (testCase == null) {
			Log.log("ProbeServiceImpl: parse: invalid script, elements parsed=", parsed);
			return new String[]{"ERROR", parsed};
		}
		fillTestCaseContext((TestCase) testCase);
		Thread runner = new Thread(new ProbeRunTask(testCase, postWhenDone), "ProbeRun");
		runner.start();
		return new String[]{"OK", parsed};
	}

	private void fillTestCaseContext(TestCase testCase) {
		try {
			ConnectivityManager cm = (ConnectivityManager) oblafenClient.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			testCase.setTestCaseConnectionType(info == null ? null : info.getTypeName());
		} catch (Exception e) {
			Log.logException(e, "ProbeServiceImpl: no connection type");
		}
	}

	@Override
	public String[] getJsonTestResults() {
		return Results.getInstance().getJsonTestResults();
	}

	@Override
	public void closeTestCase() {
		TestCase.getInstance().closeTestCase();
	}

	@Override
	public void stopTestCaseExecution() {
		TestCase.getInstance().stopTestCaseExecution();
	}

	@Override
	public boolean isTestDone() {
		return TestCase.getInstance().isTestDone();
	}

	@Override
	public boolean isTestAborted() {
		return TestCase.getInstance().isTestAborted();
	}

	@Override
	public boolean isTestRunning() {
		return TestCase.getInstance().isTestRunning();
	}

	@Override
	public boolean isTestClosed() {
		return TestCase.getInstance().isTestClosed();
	}
}
