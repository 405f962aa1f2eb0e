package com.oblafen.service.controller;

import com.meldevo.utils.Log;

import java.util.TimerTask;

/**
 * Timer task that clears the controller's client reference first and then destroys the
 * OblafenController singleton.
 */
class InstanceReleaseTask extends TimerTask {

	final OblafenController controller;
	
	InstanceReleaseTask(OblafenController controller) {
		this.controller = controller;
	}
	
	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		
		controller.client = null;
		OblafenController.destroy();				
		Log.log("OblafenController: instance released!");
	}
	
}
