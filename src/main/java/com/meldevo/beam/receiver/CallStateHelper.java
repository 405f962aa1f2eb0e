package com.meldevo.beam.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the device's active data network for the call screens and the network receiver.
 */
public class CallStateHelper {

	/**
	 * The type of the active network, as ConnectivityManager numbers them (1 is Wi-Fi), or -1
	 * when no network is active.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? -1 : info.getType();
	}

	/**
	 * The active network and its state, for logging, e.g. "WIFI/CONNECTED"; "NONE" without one.
	 */
	public static String getNetworkState(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? "NONE" : info.getTypeName() + "/" + info.getState();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
