/*
 * Timer task that checks three conditions: the incoming call activity still exists, it is not
 * finishing, and the phone is off-hook. When all three hold, it asks the UI thread to play the
 * incoming call ringtone for the activity's caller.
 */
package com.meldevo.beam;

import static com.meldevo.utils.Log.log;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.TelephonyController;

import java.lang.ref.WeakReference;

class RingtoneTimerTask extends java.util.TimerTask
{
	/**
	 * Holds the activity weakly, so a pending timer does not keep a closed activity alive. If the
	 * reference has been cleared, run does nothing.
	 */
	private final WeakReference<EnrichedCallIncomingActivity> activityRef;

	public RingtoneTimerTask(EnrichedCallIncomingActivity activity)
	{
		activityRef = new WeakReference<EnrichedCallIncomingActivity>(activity);
	}

	@Override
	public void run()
	{
        try
        {
            log(EnrichedCallIncomingActivity.TAG, " PlayIncomingRingTone: run = ");
            final EnrichedCallIncomingActivity activity = activityRef.get();
            if (activity != null)
            {
                final boolean currentInForeground = !activity.isFinishing();
                final Context context = activity.getApplicationContext();
                final Contact callInfo = activity.callInfo;
                if (TelephonyController.getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_OFFHOOK &&
                        currentInForeground)
                {
                    activity.runOnUiThread(new UpdateRingtoneTask(this, activity, context, callInfo));
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
