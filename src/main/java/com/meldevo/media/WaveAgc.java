/*
 * Chooses a capture gain divider from recent playback levels. waveOutLevelDetection receives
 * playback frames and records the time whenever their average exceeds NOISE_LEVEL.
 * waveInLevelDetection runs for each recorded chunk. In speaker mode it returns AGC_DIVIDER (40)
 * within DELAY ms of that time and 0 after it; outside speaker mode it returns -1. On
 * sensitive-mic devices any result other than 40 is replaced with 10. All state is static and
 * shared by every caller.
 */
package com.meldevo.media;

import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WaveAgc {

	public static boolean isSensitiveMicMode = false;
	private static boolean isPlayingVoice = false;
	private static long isPlayingStart;
	/**
	 * Milliseconds for which loud playback keeps the speaker divider active.
	 */
	private static final int DELAY = 800;
	private static final short AGC_DIVIDER = 40;
	private static final short AGC_SENSITIVE_MIC = 10;
	
	private static final int NOISE_LEVEL = 350; //avg noise to detect when playing music
	// Compression coefficients
	private static final int COMP_A = -95; 
	private static final int COMP_B = 19020;
	private static final int NOISE_LOW = 200;
	private static final int NOISE_HIGH = 400;
	private static final int COMP_MIN = 1;
	private static final int COMP_MAX = 20;
	
	
	private static byte[] tmp = new byte[320];
	private static int [] tmpShort = new int[160];
	
	/**
	 * Only ever sets the flag to true; calling it again never clears it.
	 */
	public static void initDeviceSensitivity() {
		if("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			isSensitiveMicMode = true;
		}
		
		Log.d("WaveAgc", "initDeviceSensitivity: isSensitiveMicMode=" + isSensitiveMicMode);
	}
	
	/**
	 * For example, with speaker mode on, a sensitive mic and no loud playback in the last 800 ms,
	 * the speaker check gives 0, which differs from 40, so 10 is returned.
	 */
	static int waveInLevelDetection(ByteBuffer receivedBuffer, int receivedLength) {
		int dividerMode = getSpeakerMode();
		int dividerValue = -1;
		 
		if(dividerMode == 1) {
			dividerValue = runAgcSpeaker(receivedBuffer, receivedLength);
		}
		
		if (isSensitiveMicMode && (dividerValue != AGC_DIVIDER)) {
			return AGC_SENSITIVE_MIC;
		}
		return dividerValue;
	}
	
	/**
	 * Before any WaveOut instance exists, it falls back to whether the speaker is on by default.
	 */
	private static int getSpeakerMode() {
		int dividerMode = 0;
		WaveOut waveOut = WaveOut.getInstance();
		if(waveOut == null) {
			dividerMode = WaveOut.isSpeakerOnByDefault() ? 1 : 0;
		} else {
			dividerMode = waveOut.isSpeakerModeEnabled() ? 1 : 0;
		}	
		
		return dividerMode;
	}
	
	private static int dividerPrevious = 1;
	private static void runAgcEarpiece(ByteBuffer receivedBuffer, int receivedLength) {
		int value = 0;
		int i;
		int mean = 0;

		// Obtain abs sum and populate short array
		((Buffer) receivedBuffer).rewind();
		receivedBuffer.get(tmp);

		for(i = 0; i < tmp.length / 2; i++) {
			int j = i * 2;
			value = ((tmp[j + 1] << 8) + tmp[j]);
			tmpShort[i] = value;

			if (value > 0)
				mean += value;
			else
				mean -= value;
		}

		// Get mean
		mean /= (tmp.length / 2);

		int divider2 = 0;
		int divider2Real = 0;
		if (mean < NOISE_LOW) {
			divider2 = COMP_MAX;
			divider2Real = COMP_MAX;
		} else if (mean < NOISE_HIGH) {
			divider2Real = ((COMP_A * mean) / 1000);
			divider2Real = -divider2Real + COMP_B;
			divider2 = divider2Real;
		}
		else {
			divider2 = COMP_MIN;
			divider2Real = COMP_MIN;
		}
		
		if (divider2Real > 1) {
			divider2 = (divider2Real * 5 + (dividerPrevious) * 5) / 10;
		}		
		dividerPrevious = divider2;
		
		if (divider2 > 1) {
			((Buffer) receivedBuffer).rewind();
			int pos = 0x00;
			int r=0;

			for(i=0; i < tmpShort.length; i++){
				value = tmpShort[i];
				if (value < 0)
					value = value * (-1);

				value = value + r;
				r = value % divider2;

				value = (value/divider2);
				tmp[pos++] = (byte)value;
				tmp[pos++] = (byte)((value >> 8));
			}
			((Buffer) receivedBuffer).rewind();
			receivedBuffer.put(tmp);
		}
	}
	
	/**
	 * Ignores both arguments; the result depends only on elapsed time. With the last loud frame at
	 * t, a call at t+500 returns 40 and a call at t+900 returns 0.
	 */
	static int runAgcSpeaker(ByteBuffer buffer, int cnt) {
		return System.currentTimeMillis() < isPlayingStart + DELAY ? AGC_DIVIDER : 0;
	}
	
	/**
	 * Quiet frames leave isPlayingStart unchanged, so the divider stays active for 800 ms after
	 * the last loud frame.
	 */
	static void waveOutLevelDetection(byte[] buffer) {
		int avg = WaveOut.measureAvg(buffer);
		if (avg > NOISE_LEVEL) {
			isPlayingStart = System.currentTimeMillis();
		} else {
			isPlayingVoice = false;
		}
	}	
}
