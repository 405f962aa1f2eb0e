/*
 * Background capture loop for a WaveIn. It raises its own priority, starts the WaveIn's
 * AudioRecord, and then repeatedly reads up to frameSize bytes, runs level detection and passes
 * the chunk to the native callback. A ramp-up step runs only during the first 300 ms.
 * stopRecording, called by WaveIn.stopRecording, clears keepAlive and interrupts the sleep.
 * However the loop ends, run releases the AudioRecord itself.
 */
package com.meldevo.media;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class WaveInRecordThread extends Thread {
	final WaveIn waveIn;
	/**
	 * Set true when the thread is created and false by stopRecording. The loop checks it after each read.
	 */
	private volatile boolean keepAlive;
	/**
	 * Set together with keepAlive by stopRecording; it suppresses the native callback for a chunk
	 * that was already read when the stop arrived.
	 */
	private boolean isStopRecordingInProgress;

	WaveInRecordThread(WaveIn pWaveIn) {
		super();
		waveIn = pWaveIn;
		keepAlive = true;
	}

	@Override
	public void run() {
		try {
			Log.d("wavein", "recordthread running");
			// Raises both the Android process-level priority and the Java thread priority, to
			// limit gaps in capture.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			Thread thisThread = Thread.currentThread();
			Log.d("wavein", "recordthread priority before=" + thisThread.getPriority());
			thisThread.setPriority(Thread.MAX_PRIORITY);
			Log.d("wavein", "recordthread priority after=" + thisThread.getPriority());

			ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
			int cnt = 0;

			Log.d("wavein", "startRecording: start");

			waveIn.record.startRecording();
			Log.d("wavein", "startRecording: done");
			long startOfRec = System.currentTimeMillis();
			boolean rampUpEnabled = true;
			// Negative read results (errors) are clamped to 0, so cnt only grows until it is
			// delivered.
			while (keepAlive) {
				// Try to read captured audio from device into temp buffer		
				cnt += Math.max(0, waveIn.record.read(buffer, waveIn.frameSize));

				// Free wave in
				if (!keepAlive) break;

				// Sleep for a while
				long millisSleep = ((waveIn.frameSize / 2 ) * 1000) / waveIn.sampleRate * 3L;

				// Sleeps a fifth of three frame durations; with 320 bytes at 8000 Hz that is 160
				// samples, 20 ms times 3 is 60, so the sleep is 12 ms. An interrupt from
				// stopRecording ends the sleep early, and the exception is ignored because
				// keepAlive is checked next.
				try {
					Thread.sleep(millisSleep / 5);
				} catch (InterruptedException e) {

				}

				// Notify of the number of bytes read

				if (cnt > 0 && keepAlive) {
					
					// Here the divider result is only compared with the last one so that changes
					// are logged.
					final int dividerMode = WaveAgc.waveInLevelDetection(buffer, cnt);
			        if (dividerMode != WaveIn.previousDividerMode) {
			        	WaveIn.previousDividerMode = dividerMode;
			            Log.d("wavein", "onAudioRecorded: dividerMode=" + WaveIn.previousDividerMode);
			        }

			        if( !isStopRecordingInProgress ) {
                        if (rampUpEnabled) {
                            long currentTimeMillis = System.currentTimeMillis();
                            long diffRampTimeMillis = currentTimeMillis - startOfRec;

                            // ramp-up duration: 300 milliseconds
                            if (diffRampTimeMillis < 300L) {
                                // Silence the audio during the ramp-up
                                long amplitude = diffRampTimeMillis / 300L;
                                ((Buffer) buffer).rewind();
                                byte[] array = buffer.array();
                                for (int i = 0; i < array.length; i++) {
                                    array[i] = 0;
                                }
                            } else {
                                // After 300 ms the ramp-up check is switched off and never runs
                                // again.
                                rampUpEnabled = false;
                            }
                        }

                        // cnt is the number of bytes gathered since the previous callback.
                        waveIn.onAudioDataRecorded(waveIn.peer, buffer, cnt);
			        }

					// Reset buffer
					((Buffer) buffer).rewind();
					// Resets the count so that the next chunk is measured from zero.
					cnt = 0;
				}				
			}
			Log.d("wavein", "record loop terminated");
		} catch( Throwable e ) {
			e.printStackTrace();
		}


		Log.d("wavein", "stopping audiotrack");
		// Reached on a normal stop and after any exception; if WaveIn.stopRecording has already
		// released the record, this finds it null.
		waveIn.stopAndReleaseAudioRecord();
		Log.d("wavein", "recordthread ending");
	}

	/**
	 * Returns without waiting; WaveIn.stopRecording does the joining.
	 */
	public void stopRecording() {
		keepAlive = false;
		isStopRecordingInProgress = true;
		
		try {
			interrupt();
		} catch( Throwable e ) {
			e.printStackTrace();
		}
	}
}
