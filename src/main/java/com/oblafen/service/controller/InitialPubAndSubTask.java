package com.oblafen.service.controller;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import oblafen.OblafenException;

/**
 * InitialPubAndSubTask is a SafeRunnable which delegates publishing a
 * OblafenClient instance's initial presence.
 * 
 */
class InitialPubAndSubTask extends SafeRunnable {

	/**
	 * Run the subscribe/publish task. This method may throw a OblafenException.
	 * However, because it's not declared here, so OblafenExceptions must be
	 * caught within this method!
	 */
	@Override
	public void doRun() {
		// Takes the singleton at run time, so the task acts on whichever controller instance is
		// current when it runs.
		OblafenController controller = OblafenController.getInstance();

		// The capability mode is set before the presence publish. A OblafenException from either
		// step is only logged, so the task always returns normally.
		try {
			Log.log("OblafenController: InitialPubAndSubTask: publishInitialPresence");

			// set capabilities for IMS
			controller.setVolteCapabilityMode();

			// verify for publications
			controller.publishInitialPresence();
		} catch (OblafenException ex) {
			// do not crash the app if publishing fails.
			Log.logStackTrace(ex,
					"InitialPubAndSubTask: FAILED TO PUBLISH PRESENCE");
		}
	}
}
