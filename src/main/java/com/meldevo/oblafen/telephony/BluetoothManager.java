/*
 * Tracks a Bluetooth headset and moves call audio to it over SCO. init registers one receiver for
 * headset and SCO broadcasts, and release removes it. connectionToHeadset asks the adapter for a
 * headset profile proxy. onBluetoothHeadsetConnected takes that proxy, picks the first connected
 * device and starts a virtual voice call on it through reflection. disconnectFromHeadset stops
 * that call and closes the proxy. The proxy, the chosen device and the started flag are shared
 * state: connect fills them and disconnect clears them.
 */
package com.meldevo.oblafen.telephony;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.List;

public class BluetoothManager {

	/**
	 * Same value as BluetoothProfile.HEADSET; it is used for the state query, for getProfileProxy
	 * and for closeProfileProxy.
	 */
	private final static int PROFILE_HEADSET = 1;
	private final static String ACTION_VENDOR_SPECIFIC_HEADSET_EVENT = "android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT";

	private final BluetoothAdapter btAdapter;
	private BluetoothHeadset headsetProfile;
	private BluetoothDevice deviceInUse;
	private final BtReceiver btReceiver = new BtReceiver();
	private final BluetoothServiceListener btServiceListener = new BluetoothServiceListener(this);
	/**
	 * Set once a virtual voice call has been requested, so disconnectFromHeadset knows to stop it.
	 * It is set even when the reflective call failed, because that failure is swallowed.
	 */
	private boolean isVoiceRecognitionStarted;

	public BluetoothManager() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void init(Context context) {
		// If one registration throws, the later ones are skipped and those actions are never
		// received.
		try {
			context.registerReceiver(btReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
			context.registerReceiver(btReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
			context.registerReceiver(btReceiver, new IntentFilter(ACTION_VENDOR_SPECIFIC_HEADSET_EVENT));
			context.registerReceiver(btReceiver, new IntentFilter("android.media.ACTION_SCO_AUDIO_STATE_UPDATED"));
			context.registerReceiver(btReceiver, new IntentFilter("android.media.SCO_AUDIO_STATE_CHANGED"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release(Context context) {
		try {
			// A single unregister removes every filter that init registered for this receiver.
			context.unregisterReceiver(btReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isBluetoothHeadsetAudioOn() {
		// This is the headset profile connection state, not the state of a SCO audio link.
		int headsetState = btAdapter.getProfileConnectionState(BluetoothManager.PROFILE_HEADSET);
		Log.logDebug("BluetoothManager: isBluetoothHeadsetAudioOn: headsetState=", headsetState);
		return headsetState == BluetoothProfile.STATE_CONNECTED;
	}

	public boolean connectionToHeadset(Context context) {
		// getProfileProxy is asynchronous: true only means the request was accepted, and the proxy
		// arrives later through the listener.
		boolean connected = btAdapter.getProfileProxy(context, btServiceListener, BluetoothManager.PROFILE_HEADSET);
		boolean res = connected;
		Log.logDebug("BluetoothManager: connectionToHeadset: result=", res);
		return res;
	}

	public void disconnectFromHeadset() {
		Log.logDebug("BluetoothManager: disconnectFromHeadset: isVoiceRecognitionStarted=", isVoiceRecognitionStarted);
		// The virtual call is stopped before the proxy is closed, because stopping it goes through
		// that proxy.
		if (isVoiceRecognitionStarted) {
			stopScoUsingVirtualVoiceCall(headsetProfile, deviceInUse);
			Log.logDebug("BluetoothManager: disconnectFromHeadset: stopVoiceRecognition");
		}
		// All three fields are reset only when a proxy exists, so a second call does nothing.
		if (headsetProfile != null) {
			btAdapter.closeProfileProxy(BluetoothManager.PROFILE_HEADSET, headsetProfile);
			headsetProfile = null;
			deviceInUse = null;
			this.isVoiceRecognitionStarted = false;
			Log.logDebug("BluetoothManager: disconnectFromHeadset: closeProfileProxy done");
		}
	}

	/**
	 * The proxy is stored even with no connected device. In that case no call is started and
	 * deviceInUse keeps its earlier value. With several devices, only the first in the list is
	 * used.
	 */
	final void onBluetoothHeadsetConnected(BluetoothHeadset headset) {
		headsetProfile = headset;
		List<BluetoothDevice> devices = headset.getConnectedDevices();
		Log.logDebug("BluetoothManager: onBluetoothHeadsetConnected: devices.size=", devices.size());
		if (devices.size() > 0) {
			deviceInUse = devices.get(0);
			String nameDebug = deviceInUse.getName();
			Log.logDebug("BluetoothManager: onBluetoothHeadsetConnected: state=", headset.getConnectionState(deviceInUse),
					", name=", nameDebug);
			onBluetoothScoAudioConnected();
		}
	}

	private void onBluetoothScoAudioConnected() {
		Log.logDebug("BluetoothManager: onBluetoothScoAudioConnected");
		Log.logDebug("BluetoothManager: onBluetoothHeadsetConnected: startVoiceRecognition...");
		startScoUsingVirtualVoiceCall(headsetProfile, deviceInUse);
		isVoiceRecognitionStarted = true;
		Log.logDebug("BluetoothManager: onBluetoothHeadsetConnected: isVoiceRecognitionStarted=", isVoiceRecognitionStarted);
	}

	// Called by reflection: not part of the public BluetoothHeadset API
	private void startScoUsingVirtualVoiceCall(BluetoothHeadset bh, BluetoothDevice dev) {
	    // The method is looked up by name at runtime. If the platform lacks it, or bh is null, the
	    // exception is printed and audio is not routed.
	    try {
	        Class btHeadsetClass = Class.forName("android.bluetooth.BluetoothHeadset");
	        Method m = btHeadsetClass.getMethod("startScoUsingVirtualVoiceCall", BluetoothDevice.class);
	        m.invoke(bh, dev);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	private void stopScoUsingVirtualVoiceCall(BluetoothHeadset bh, BluetoothDevice dev) {
	    try {
	        // Same reflective lookup as for starting. Failures are only printed.
	        Class btHeadsetClass = Class.forName("android.bluetooth.BluetoothHeadset");
            Method m = btHeadsetClass.getMethod("stopScoUsingVirtualVoiceCall", BluetoothDevice.class);
            m.invoke(bh, dev);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Every broadcast is logged. Only the audio-state action is examined, and even a connected
	 * state only produces a log line.
	 */
	private class BtReceiver extends BroadcastReceiver {
		@Override
    	public void onReceive(Context context, Intent intent) {
    		try {
	    		final String action = intent.getAction();
				Log.logDebug("BluetoothManager: BtReceiver: onReceive: action=", action);
				Log.logIntent(intent);
	    		if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
	    			// A missing extra reads as 0, which does not match the connected state.
	    			int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
					if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
						Log.logDebug("BluetoothManager: BtReceiver: SCO audio is now connected");
					}
				}
    		} catch (Exception e) { e.printStackTrace(); }
    	}
	}
}
