/*
 * Sends the controller's pending whiteboard data to its session under the
 * application/vnd.summit.whiteboard type. The data is converted to a string and then to bytes in
 * the platform default charset. The send holds the controller's lock and counts itself in
 * threadCounter.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class SendWhiteBoardDataRunnable extends SafeRunnable {
	SendWhiteBoardDataRunnable(WhiteBoardController controller) {
		this.controller = controller;
	}

	final WhiteBoardController controller;

	@Override
	public void doRun() {
		synchronized (this.controller.lock) {
			OblafenController.getInstance().getSessionService().sendData(this.controller.sessionTag, "application/vnd.summit.whiteboard", this.controller.pendingData.toString().getBytes());
			Log.log("WhiteBoardController: sendData: run: compteThread=", this.controller.threadCounter);
			this.controller.threadCounter++;
		}
	}
}
