/*
 * Handles connection-state broadcasts directly. For every other action it first makes sure the app
 * is initialised and connected, then forwards the intent to the app's handler. Each call logs its
 * duration, even after an exception.
 */
package com.meldevo.beam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;

/**
 * Receives Oblafen intents. Connection state changes are handled here,
 * all other intents are passed to the application's OblafenReceiverHandler.
 */
public class OblafenReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	long start = System.currentTimeMillis();
		Log.logDebug("OblafenReceiver: onReceive: action=", action);
		try {
			if ("com.oblafen.service.CONNECTION_STATE_CHANGED".equals(action)) {
				handleConnectionStateChanged(context, intent);
			} else {
				BeamApp app = (BeamApp)context.getApplicationContext();
				// Cold start: without an app instance, initialise and connect before forwarding. A
				// null handler means the intent is dropped.
				if (BeamApp.getInstance() == null) {
					Log.logDebug("OblafenReceiver: BeamApp.getInstance() == null init()");
					app.init();
					app.connectToService(true);
				}
				
				OblafenReceiverHandler handler = app.getCallReceiver();
				if (handler != null) {
					handler.onReceive(context, intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long dur = System.currentTimeMillis() - start;
		Log.logDebug("OblafenReceiver: onReceive: done, duration=", dur);
    }

	private void handleConnectionStateChanged(Context context, Intent intent) {
		String msg = intent.getStringExtra("state");
		// Only the signed_in state triggers delivery of missed events, and only once the user
		// session is ready; other states are ignored.
		if ("signed_in".equals(msg)) {
			if (BeamApp.isUserReady()) {
				BeamApp.getSessionManager().triggerMissedEvent();
			}
		}
	}

}
