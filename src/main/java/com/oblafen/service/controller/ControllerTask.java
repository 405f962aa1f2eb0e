package com.oblafen.service.controller;

import com.meldevo.utils.SafeRunnable;

/**
 * ControllerTask is a SafeRunnable which delegates controller.hangUp().
 *
 */
class ControllerTask extends SafeRunnable {

	final OblafenController controller;
	
	/**
	 * Constructor.
	 * @param controller
	 */
	ControllerTask(OblafenController controller) {
		this.controller = controller;
	}
		
	/**
	 * Hang up the call returned by the controller's getForegroundCall().
	 */
	@Override
	public void doRun() {
	    // Resolves the call when the task runs, not when it is built, so it hangs up whatever
	    // getForegroundCall() returns at that moment.
	    this.controller.hangUp(controller.getForegroundCall());
	}
}
