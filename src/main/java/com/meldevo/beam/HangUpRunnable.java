/*
 * Refreshes the in-call screen's call info and then its call state, and afterwards hangs up the
 * given call through the call manager. A null call id only refreshes.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.SafeRunnable;

class HangUpRunnable extends SafeRunnable{
	final DialerInCallActivity activity;
	final String callId;
	HangUpRunnable(DialerInCallActivity activity,String callId){
		this.activity = activity;
		this.callId = callId;
	}
	@Override
	public void doRun() {
		activity.refreshCallsInfo();
		activity.refreshCallState();
		if (callId != null) {
			VoiceCallHandler.getCallManager ().hangUpCallWithId (callId);
		}
	}
}
