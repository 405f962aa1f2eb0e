/*
 * Wraps an AudioRecord that captures mono 16-bit PCM and passes each chunk to native code through
 * onAudioDataRecorded, together with the peer handle given at construction. Calls run in this
 * order: initialize stores the shared context and attaches the native side; open creates the
 * AudioRecord and makes this the static instance; startRecording either starts a
 * WaveInRecordThread or starts capture for the caller to pull with readDataNoThread; stopRecording
 * releases the AudioRecord and clears the instance. Each chunk first goes through
 * WaveAgc.waveInLevelDetection, and previousDividerMode, shared with the record thread, is used to
 * log changes. terminate stops the current instance and detaches the native side.
 */
package com.meldevo.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.meldevo.oblafen.settings.PreferencesController;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import oblafen.device.DeviceQuirks;

public class WaveIn {

    private static final long RAMP_UP_DURATION = 300; // millisecond

    private static final String DEVICE_HTC_MECHA = "mecha";

	private static final String DEVICE_HTC_ONE_X = "endeavoru";
	
	private static final String DEVICE_NAME_EVO = "supersonic";
	
	private static final String DEVICE_NAME_NEXUS_ONE = "passion";
	
	/**
	 * Native handle passed back unchanged with every recorded chunk.
	 */
	final long peer;
	/**
	 * Starts at a value that waveInLevelDetection never returns (-1, 0, 10 or 40), so the first
	 * chunk always logs.
	 */
	static int previousDividerMode = -1000;
	private final int STREAM_VOICE_COMMUNICATION = 7;
	
	private static Context gContext;
	
	static WaveIn instance;

	AudioRecord record;
	int sampleRate;
	/**
	 * Size in bytes of one read; 320 bytes at 8000 Hz is 160 samples, or 20 ms.
	 */
	int frameSize;
	private boolean useThread;
	private WaveInRecordThread recordThread;
	private ByteBuffer noThread_buffer;
	private final Context mContext;
	
	private native static boolean nativeInit();
	private native static void attach(Context audioContext);
	private native static void detach();
	final native void onAudioDataRecorded(long peer, Buffer buffer, int count);
	
	static {
		// Runs once, when the class is loaded, before any instance exists.
		nativeInit();
	}
	
	/*
	 * package
	 */
	WaveIn(long pPeer) {
		peer = pPeer;
		// Takes whatever initialize stored; it is null if initialize has not run or terminate has
		// cleared it.
		mContext = gContext;
	}
	
	/**
	 * Constructor.
	 *
	 * @param context - the Context to use. May be <code>null</code> if {@link #initialize(Context) initialize()} has been called before with a non-null Context.
	 * @param pPeer
	 */
	WaveIn(Context context, long pPeer) {
		peer = pPeer;
        mContext = (context != null) ? context : gContext;
	}

	static WaveIn getInstance() {
		return instance;
	}
	
	/**
	 * Buffer size is max(2*frameSize, max(8192, 4*minSize)); for example, minSize 640 and
	 * frameSize 320 give 8192. It returns true whenever the constructor does not throw; the
	 * record's state is not checked.
	 */
	public boolean open(int pSampleRate, int pFrameSize) {
		sampleRate = pSampleRate;
		frameSize = pFrameSize;

		// Get minimum buffer size
		int minSize = AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// Select best buffer size according to minimum required and frame size
		int bufferSize = Math.max(frameSize * 2, Math.max(8192, minSize * 4));

		int stream = getStream();

		Log.d("wavein", "open: Sample rate = "+sampleRate+"; minBufferSize = "+minSize+"; bufferSize = "+bufferSize+"; Frame size = "+frameSize+" ("+(frameSize*1000 / 2 / sampleRate)+"ms); stream="+stream);

		record =
				new AudioRecord(
						stream,
						sampleRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						bufferSize );
		
		Log.d("wavein", "open: audio record created");

		// Make this the default instance
		instance = this;

		return true;
	}

	/**
	 * The mic-forcing preference, or the listed device, always selects MIC. Otherwise the same
	 * order as WaveAudio.getWaveInStream is used, without the Bluetooth case.
	 */
	private int getStream()
	{
        final int maxStreamNumber = MediaRecorder.getAudioSourceMax();
        Log.d("wavein", "getStream: maxStreamNumber=" + maxStreamNumber);
		
		if (!PreferencesController.getBooleanPreference(mContext, "USER_PREF_AUDIO_FORCE_WAVEIN_MIC_INPUT", false)
				&& !DeviceQuirks.sghI757mDevice.equals(Build.DEVICE)) {        
    		if (maxStreamNumber >= STREAM_VOICE_COMMUNICATION) {
    			return STREAM_VOICE_COMMUNICATION;
    		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			return STREAM_VOICE_COMMUNICATION;
    		} else if (DEVICE_NAME_EVO.equals(Build.DEVICE)) {
    			return MediaRecorder.AudioSource.VOICE_RECOGNITION;
    		} else {
    			return MediaRecorder.AudioSource.MIC;
    		}
		}
		
		return MediaRecorder.AudioSource.MIC;
	}
	
	public synchronized void startRecording(boolean pUseThread) {
		try {
			// Store use thread
			useThread = pUseThread;
	
			if (useThread) {
				if (recordThread == null) {
					// With useThread true and no thread yet, this only clears instance, which is
					// why the next step sets it again.
					stopRecording();
	
					Log.d("wavein", "startRecording - with thread");
	
					instance = this;
					recordThread = new WaveInRecordThread(this);
					recordThread.start();
				}
			} else { //no thread
				Log.d("wavein", "startRecording - no thread");
				// A new buffer is allocated on every start without a thread; readDataNoThread
				// reads into it.
				noThread_buffer = ByteBuffer.allocateDirect(8192);
				record.startRecording();	
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must be called repeatedly by the caller after startRecording(false); zero or negative read
	 * results are dropped without a callback.
	 */
	public void readDataNoThread() {
		int cnt = record.read(noThread_buffer, frameSize);
        if (cnt > 0)
        {
            final int dividerMode = WaveAgc.waveInLevelDetection(noThread_buffer, cnt);
            if (dividerMode != previousDividerMode) {
                previousDividerMode = dividerMode;
                Log.d("wavein", "onAudioRecorded: dividerMode=" + previousDividerMode);
            }
            onAudioDataRecorded(peer, noThread_buffer, cnt);
            ((Buffer) noThread_buffer).rewind();
        }
	}
	
	/**
	 * Without a thread, the record is released here. With a thread, the thread is signalled,
	 * joined for up to 1 s, then interrupted and joined for another 1 s. The finally block always
	 * drops the thread reference and clears instance if it is this one.
	 */
	public synchronized void stopRecording() {
		Log.d("wavein", "stopRecording");
		try {
			if (!useThread) {
				
				stopAndReleaseAudioRecord();
				
			} else if (recordThread != null) {
				recordThread.stopRecording();
				
				// Wait until record thread is done with the AudioRecord
				Log.d("wavein", "stopRecording - joining");

				try {
					recordThread.join(1000);
					Log.d("wavein", "stopRecording - joined");
				} catch (InterruptedException e) {
					Log.d("wavein", "stopRecording - failed to join");
				}

				// The thread is still stuck in a read or a callback after the first wait.
				if (recordThread.isAlive()) {
					// Try forcing thread stop
					try {

						Log.d("wavein", "stopRecording - interrupting");

						recordThread.interrupt();

						Log.d("wavein", "stopRecording - joining");
						recordThread.join(1000);

						Log.d("wavein", "stopRecording - joined");
					} catch (SecurityException e) {
						Log.d("wavein", "stopRecording - security exception");
					} catch (InterruptedException e) {
						Log.d("wavein", "stopRecording - failed to join");
					}
				}
			}
		} catch (Throwable e) {
			// attempt to recover from exception
			Log.d("wavein", "exception while stop recording");
			e.printStackTrace();
		} finally {
			try {
				if (recordThread != null) {
					recordThread = null;
					// Releases the record in case the thread never reached its own release; the
					// record thread also calls this, and whichever call comes second finds record
					// null and does nothing.
					stopAndReleaseAudioRecord();
				}
				if (instance == this) {
					instance = null;
				}
			} catch (Throwable e) {
				// forget about it.
				e.printStackTrace();
			}
			
		}

		Log.d("wavein", "stopRecording done");
	}
	
	/**
	 * Stops (if necessary) and releases the AudioRecord instance.
	 */
	final void stopAndReleaseAudioRecord() {
		
		// Both the record thread and stopRecording call this; locking the record keeps their stop
		// and release calls from overlapping.
		if(record != null) {
			// this must be synchronized to avoid race conditions when decoupling the thread and scheduling
			synchronized(record) {
				try {
					// stop is called only while recording; a record that was never started goes
					// straight to release.
					if ( record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ) {
						Log.d("wavein", "stopRecording - calling record stop");
					    record.stop();
						Log.d("wavein", "stopRecording - calling record stop: done");
					}
					Log.d("wavein", "stopRecording - calling record release");
				    record.release();
					Log.d("wavein", "stopRecording - calling record release: done");
				} catch(Throwable e) {
					e.printStackTrace();
				} finally {
					// Nulled even when stop or release throws, so a later call returns at once.
					record = null;
				}
			}
		}
	}
	
	/**
	 * The stored context is used by WaveIn objects built later; the native side is attached with
	 * the same context.
	 */
	public static void initialize(Context context)
	{
		Log.d("wavein", "initialize");
		gContext = context;
		attach(context);
	}
	
	/**
	 * Stops whichever instance is current, detaches the native side, then drops the shared
	 * context.
	 */
	public static void terminate()
	{
		if (instance != null)
			instance.stopRecording();
		detach();
		gContext = null;
	}
}
