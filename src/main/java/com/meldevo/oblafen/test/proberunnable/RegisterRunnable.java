package com.meldevo.oblafen.test.proberunnable;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.test.proberesult.RegisterResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.utils.Log;
import com.oblafen.service.controller.OblafenController;

import java.util.UUID;

/**
 * Refreshes the registration and counts a success when the client is connected again within
 * MAX_WAIT, a failure otherwise.
 */
public class RegisterRunnable extends Test {

	private static final long MAX_WAIT = 30000L;
	private static final long STEP = 100L;

	public RegisterRunnable(int numberOfRepetitions, long interval) {
		super(numberOfRepetitions, interval, UUID.randomUUID(), "Register");
	}

	@Override
	public void doRun() {
		TestCase.getInstance().setCurrentTestRunning(this);
		RegisterResults results = (RegisterResults) Results.getInstance().getTestResultsByUUID(getTestUUID());
		for (int i = 0; numberOfRepetitions == -1 || i < numberOfRepetitions; i++) {
			if (TestCase.getInstance().isTestAborted()) {
				break;
			}
			boolean ok = register();
			Log.log("RegisterRunnable: doRun: registered=", ok, " test UUID: ", uuid);
			if (results != null) {
				if (ok) results.addSuccess(); else results.addFailure();
			}
			if (!waitInterval()) {
				break;
			}
		}
	}

	private boolean register() {
		OblafenClientImpl client = OblafenController.getClientImpl();
		if (client == null) {
			return false;
		}
		client.refreshRegistration();
		for (long waited = 0; waited < MAX_WAIT; waited += STEP) {
			if (OblafenController.isConnected()) {
				return true;
			}
			try {
				Thread.sleep(STEP);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return OblafenController.isConnected();
	}
}
