/*
 * Static entry point that sets up capture, playback, the native audio objects and device
 * sensitivity in one call. It keeps the single shared instance, which getInstance returns only
 * after initialize. It also adjusts the AudioManager mode and chooses the capture source. setMode
 * records the mode it applied, so that resetMode restores MODE_NORMAL only while that mode is
 * still current.
 */
package com.meldevo.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;

import com.meldevo.utils.Log;

import oblafen.device.DeviceQuirks;

public class WaveAudio {
    
    public final static int STREAM_VOICE_COMMUNICATION = 7;
    
    private static boolean isInitialized;
	private static WaveAudio instance;
	/**
	 * -1 means this object has no mode change pending for resetMode.
	 */
	private int lastModeSet = -1;
	private final Context mContext;
	
	private WaveAudio(Context context) {
		mContext = context;
	}
	
	/**
	 * Order matters: the instance exists before the native objects are attached, and isInitialized
	 * becomes true only after every step has succeeded.
	 */
	public static void initialize(Context ctx) {
		instance = new WaveAudio(ctx);
		
		WaveIn.initialize(ctx);
		WaveOut.initialize(ctx);

	    setAndroidObjects(ctx);
	    
	    WaveAgc.initDeviceSensitivity();
	    
	    isInitialized = true;
	}
	
	/**
	 * Stops capture and playback only once per initialize; the shared instance is kept.
	 */
	public static void terminate() {
		if(isInitialized) {
		    isInitialized = false;
			WaveIn.terminate();
			WaveOut.terminate();
		}
	}
	
	public static WaveAudio getInstance() {
		return instance;
	}
	
	public void setMode(AudioManager audioManager, int audioMode) {
		final int currentMode = audioManager.getMode();
		
		Log.logDebug("WaveAudio: resetMode: mode=", audioMode, ", currentMode=", currentMode);
		
		// When the mode already matches, nothing is changed and lastModeSet keeps its earlier
		// value.
		if (currentMode != audioMode) {
			audioManager.setMode(audioMode);
			lastModeSet = audioMode;
		}		
	}
	
	
	/**
	 * 
	 * @param audioManager - The {@link AudioManager} to use to reset the mode if necessary.
	 */
	public void resetMode(AudioManager audioManager) {
		Log.logDebug("WaveAudio: resetMode: lastModeSet=", lastModeSet);
		if (lastModeSet == -1)
			return;
		
		final int currentMode = audioManager.getMode();
		// If another component has changed the mode since, that mode is left alone and lastModeSet
		// is kept.
		if (currentMode == lastModeSet) {
			Log.logDebug("WaveAudio: resetMode: mode reset to normal");
			audioManager.setMode(AudioManager.MODE_NORMAL);
			lastModeSet = -1;
		}
	}
	
	private AudioManager getAudioManager() {
		return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Any exception from the AudioManager is reported as false.
	 */
	public boolean isBluetoothScoOn() {
		try {
			return getAudioManager().isBluetoothScoOn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 
	 * 
	 * @return stream number for WaveIn
	 */
	public int getWaveInStream() {
		// Checked in order: with Bluetooth SCO on, the listed devices get a specific source.
		// Otherwise source 7 is used when the platform lists at least 7 sources or runs Honeycomb
		// or later. For example, a device reporting 6 sources on an older SDK gets
		// VOICE_RECOGNITION if it is the supersonic device, and MIC otherwise.
		int maxStreamNumber = MediaRecorder.getAudioSourceMax();
		Log.logDebug("WaveAudio: getWaveInStream: maxStreamNumber=", maxStreamNumber);
		if (isBluetoothScoOn()) {
			if(DeviceQuirks.l0Device.equals(Build.DEVICE)) {
				return MediaRecorder.AudioSource.VOICE_CALL;
			} else if(DeviceQuirks.l1mDevice.equals(Build.DEVICE) || DeviceQuirks.hwm931Device.equals(Build.DEVICE)) {
				return MediaRecorder.AudioSource.VOICE_RECOGNITION;
			}
		}
		
		if (maxStreamNumber >= STREAM_VOICE_COMMUNICATION)
			return STREAM_VOICE_COMMUNICATION;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return STREAM_VOICE_COMMUNICATION;
		
		if ("supersonic".equals(Build.DEVICE))
			return MediaRecorder.AudioSource.VOICE_RECOGNITION;
		
		return MediaRecorder.AudioSource.MIC;
	}
	
	private static native void setAndroidObjects(Context androidContext);
}
