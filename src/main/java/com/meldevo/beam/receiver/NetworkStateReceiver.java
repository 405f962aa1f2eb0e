/*
 * On each received broadcast, logs the current network state and calls every registered listener
 * in registration order.
 */
package com.meldevo.beam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Static, so registrations outlive receiver instances. Duplicates are kept, and a listener
	 * added twice is called twice.
	 */
	private static ArrayList<CallEventListener> listeners = new ArrayList<CallEventListener>();

	public static void addListener(CallEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes only the first matching entry.
	 */
	public static void removeListener(CallEventListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.log("NetworkStateReceiver: ", 
				" onReceive: new state=", CallStateHelper.getNetworkState(context));
		notifyListeners();
	}

	private void notifyListeners() {
		for (CallEventListener l : listeners)
			l.onCallEvent();
	}

}
