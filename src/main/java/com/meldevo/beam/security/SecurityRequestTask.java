/*
 * Calls postArmRequest, turns any Throwable into a failure, and posts the result to the UI handler
 * as a SecurityResultTask so the dialog is updated there.
 */
package com.meldevo.beam.security;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class SecurityRequestTask extends SafeRunnable {
	final SecurityDemoDialog dialog;

	SecurityRequestTask(SecurityDemoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void doRun() {
		boolean result;
		try {
			result = dialog.postArmRequest();
		} catch (Throwable t) {
			t.printStackTrace();
			result = false;
		}
		UIController.getUiHandler().post(new SecurityResultTask(this, result));
	}
}
