/*
 * Provides a dark full-screen background behind a floating video window and closes it when the
 * call ends or the user taps it. startFloatingWindow launches it by action in a separate task that
 * is kept out of history and recents. While started, it listens for telephony events through
 * OblafenController's listener, and a terminated-call state finishes it on the UI thread.
 * Transition animations are suppressed on start, on finish and when the user leaves.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.oblafen.service.flootingwindow.SmartVideoWindow;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.telephony.TelephonyServiceListener;

public class VideoCallFloatingBackgroundActivity extends OblafenActivity implements View.OnClickListener, TelephonyServiceListener {

	public static void startFloatingWindow(Context context) {
		
		Intent intent = new Intent("com.meldevo.beam.SHOW_VIDEO_FLOATING_BG");
			
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// MULTIPLE_TASK with NEW_TASK gives a fresh task on each launch; NO_HISTORY drops the
		// activity once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		context.startActivity(intent);						
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.logDebug("VideoCallFloatingBackgroundActivity: onCreate");
		super.onCreate(savedInstanceState);		
		
		View view = new View(this);
		view.setBackgroundColor(Color.parseColor("#1A1A1A"));
		// Any tap on the background reaches onClick and finishes the activity.
		view.setClickable(true);
		view.setOnClickListener(this);
		
		setContentView(view);
		
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Registered in onStart and removed in onStop, so a stopped activity gets no telephony
		// callbacks.
		OblafenController.getInstance().getListener().addTelephonyListener(this);
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		
		OblafenController.getInstance().getListener().removeTelephonyListener(this);
	}	
	
	@Override
	public void finish() {
		super.finish();
		
		Log.logDebug("VideoCallFloatingBackgroundActivity: overridePendingTransition");
		overridePendingTransition(0, 0);   
	}
	
	@Override
	public void onUserLeaveHint() {	
		Log.logDebug("VideoCallFloatingBackgroundActivity: onUserLeaveHint");
	
		// Leaving by Home or a task switch minimizes the floating video window, and transitions
		// are disabled both before and after super.
		SmartVideoWindow.minimize(this);
		overridePendingTransition(0, 0); 
		
		super.onUserLeaveHint();
		
		overridePendingTransition(0, 0);
	}		
	
	@Override
	public void onCallDiverted(String callingAor, String calledAor, String target) {
	}	
	
	@Override
	public void onTelephonyStateChanged(int state) {	
		Log.logDebug("VideoCallFloatingBackgroundActivity: overridePendingTransition");
		// 0: call terminated
		if(state == 0) {					
			// runOnUiThread runs the finish task at once when already on the UI thread and posts
			// it there otherwise.
			runOnUiThread(new FinishFloatingBackgroundTask(this));
		}
	}
	
	@Override
	public void onRemoteCallStateChanged() {		
	}

	@Override
	public void onCallReplaced() {		
	}

	@Override
	public void onClick(View views) {
		finish();
	}
}
