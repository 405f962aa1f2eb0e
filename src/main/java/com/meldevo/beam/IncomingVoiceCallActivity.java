/*
 * Hosts IncomingVoiceCallFragment full screen for an incoming audio call and passes key events to
 * it first. launch either starts the activity at once or, when needKillPending is set, schedules
 * it through an alarm 200 ms later in a new, separate task. In both cases it calls
 * TimeFormatter.acquireWakeLock with 15000 ms. closeScreen, the listener callback, finishes the
 * activity.
 */
package com.meldevo.beam;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;

/*
 *  The activity that handles incoming audio calls
 */
public class IncomingVoiceCallActivity extends OblafenFragmentActivity implements IncomingCallListener { 		

	private IncomingVoiceCallFragment callFragment;
    
	public static void launch(Context context, boolean needKillPending) {
        Intent intent = new Intent(context, IncomingVoiceCallActivity.class);
        // NO_HISTORY drops the screen from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (needKillPending) {
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets the pending intent be sent only once, and RTC_WAKEUP fires it 200
            // ms from now even if the device is asleep.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+200, pendingIntent);
        } else {
            context.startActivity(intent);
        }
        // 15 sec
        TimeFormatter.acquireWakeLock(context, 15000);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panel);
		// launchFragment replaces whatever the panel container holds, so the screen shows this
		// single call fragment.
		callFragment = IncomingVoiceCallFragment.newInstance(savedInstanceState);
		launchFragment(callFragment, R.id.panel);
	}

    private void launchFragment(Fragment fragment, int container) {
        Log.log("IncomingVoiceCallActivity", ": launchFragment: START");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();  // android.support.v4.app.FragmentTransaction
        ft.replace(container, fragment);
        ft.commit();
    }

	@Override
	public void onStart() {
		super.onStart();
        Log.logDebug("IncomingVoiceCallActivity: onStart");
        if (finishing) return;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Log.logDebug("IncomingVoiceCallActivity: onResume");
        if (finishing) return;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.log("IncomingVoiceCallActivity: onKeyDown: keyCode=", keyCode);
		// The fragment gets the first chance at each key; only keys it does not handle reach the
		// default handling, such as back.
		boolean handled = callFragment.handleKeyDown(keyCode, event);
		return handled ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up events that the fragment claims are swallowed, and the rest go to the default
		// handling.
		return callFragment.shouldConsumeKey(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

    /**
     * Forwards the muted flag to the fragment's endCall.
     */
    public void setMuted(boolean muted) {
        callFragment.endCall(muted);
    }
	 
	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.FULLSCREEN;
	}

	@Override
	public void closeScreen() {
		finish();
	}
}
