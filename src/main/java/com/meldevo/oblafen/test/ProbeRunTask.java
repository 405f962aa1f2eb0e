package com.meldevo.oblafen.test;

import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.utils.SafeRunnable;

/**
 * Runs a parsed test case, then posts its results when asked to.
 */
class ProbeRunTask extends SafeRunnable {

	private final ProbeRunner testCase;
	private final boolean postWhenDone;

	ProbeRunTask(ProbeRunner testCase, boolean postWhenDone) {
		this.testCase = testCase;
		this.postWhenDone = postWhenDone;
	}

	@Override
	public void doRun() {
		testCase.run();
		if (postWhenDone) {
			Results.getInstance().postData();
		}
	}
}
