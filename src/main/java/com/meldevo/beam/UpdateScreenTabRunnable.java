/*
 * Picks which dialer tab to show from the states of the call sessions bound to the tabs, and
 * switches both the pager and the tab bar to it. The activity is held only weakly, so once it has
 * been collected nothing happens.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.lang.ref.WeakReference;

import oblafen.mmtel.MMtelSession;

class UpdateScreenTabRunnable extends SafeRunnable {
	private final WeakReference activityRef;

	public UpdateScreenTabRunnable(DialerActivity dilerActivity) {
		activityRef = new WeakReference(dilerActivity);
	}

	@Override
	public void doRun() {
		final DialerActivity activity= (DialerActivity)activityRef.get();
		int position = -1;
		int tabInCall = -1;
		int tabRinging= -1;
		int tabOnHold= -1;
		Log.log ("DailerActivity: UpdateScreenTab: doRun: dailerActivity =",activity);
		if(activity != null){
			// Walks every slot of the fragments array and asks the tab fragment for each slot's
			// session id.
			for (int i = 0, n = activity.fragments.length; i < n; i++) {
				String sessionId = activity.dialerTabFragment.getSessionId (i);
				Log.log ("DailerActivity: UpdateScreenTab: doRun: i=" + i +" sessionId =", sessionId);
				if (sessionId != null) {
					// Each session is counted under one kind only, tested in order: ringing, then
					// on hold locally or remotely, then active; only the lowest tab index of each
					// kind is kept.
					MMtelSession aSession = VoiceCallHandler.getCallManager ().getSessionWithId (sessionId);
					boolean isSessionOnHOld = VoiceCallHandler.getCallManager ().isCallOnHold (sessionId);
					// session state 0: ringing, 1: in call
					if(aSession != null && aSession.getState () ==  MMtelSession.STATE_INITIALIZING){
						if (tabRinging == -1) {
							tabRinging = i;
						}
					} else if (aSession != null && (isSessionOnHOld == true || aSession.isRemoteOnHold () == true)) {
						if (tabOnHold == -1) {
							tabOnHold = i;
						}

					} else if (aSession != null && aSession.getState () == MMtelSession.STATE_ACTIVE) {
						if (tabInCall == -1) {
							tabInCall = i;
						}
					}
				}
			}
			// rule: tab ringing at top priority
			// rule: tab call is on next
			// rule: tab on hold next

			if (tabRinging != -1) {
				position = tabRinging;
			} else if (tabInCall != -1) {
				position = tabInCall;
			}
			// Example: on hold at tab 2 and active at tab 1 gives 1; only on hold at 2 gives 2; no
			// match leaves the shown tab unchanged.
			if (position == -1 && tabOnHold != -1) {
				position = tabOnHold;
			}
			Log.log ("DailerActivity: UpdateScreenTab: doRun: position =", position, " tabRinging =", tabRinging, " tabOnHold =",
					tabOnHold, " tabInCall =", tabInCall);
			if (position != -1) {
				activity.viewPager.setCurrentItem (position);
				activity.dialerTabFragment.setCurrentTab (position);
			}
		}
	}
}
