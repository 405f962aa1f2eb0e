package com.meldevo.oblafen.telephony;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.meldevo.utils.Log;

/**
 * Receives the headset profile proxy that BluetoothManager.connectionToHeadset asks for.
 */
class BluetoothServiceListener implements BluetoothProfile.ServiceListener {

	private final BluetoothManager manager;

	BluetoothServiceListener(BluetoothManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		Log.logDebug("BluetoothServiceListener: onServiceConnected: profile=", profile);
		if (profile == BluetoothProfile.HEADSET && proxy instanceof BluetoothHeadset) {
			manager.onBluetoothHeadsetConnected((BluetoothHeadset) proxy);
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {
		Log.logDebug("BluetoothServiceListener: onServiceDisconnected: profile=", profile);
	}
}
