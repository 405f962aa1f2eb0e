/*
 * Timer task that PhoneCallListener schedules one second after every hang-up; it calls
 * onDisplayReady on the currently visible activity when that activity implements
 * ActivityCallbacks, and only prints any exception.
 */
package com.meldevo.beam.app;

import android.app.Activity;

import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.TimerTask;

class CallEndCleanupTask
	extends TimerTask
{

	final PhoneCallListener listener;

	CallEndCleanupTask(PhoneCallListener l)
	{
	    super();
	    this.listener = l;
	}

	@Override
	public void run()
	{
	    try {
			Activity visibleActivity = UIController.getCurrentActivity();
			Log.logDebug("PhoneStateListenerImpl: onPhoneCallTerminated: activity = ", visibleActivity);
			if (visibleActivity instanceof ActivityCallbacks) {
			    ((ActivityCallbacks)visibleActivity).onDisplayReady();
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
