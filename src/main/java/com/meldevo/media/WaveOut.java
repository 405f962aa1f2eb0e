/*
 * Plays raw PCM audio through an Android AudioTrack and routes it between loudspeaker and earpiece
 * by setting the AudioManager mode and speakerphone flag, with several per-device branches.
 * createTrack(rate, channels, bits) stores the format and buffer size, then
 * setSpeakerAndCreateTrack applies routing before building a voice-call-stream track, adding a
 * LoudnessEnhancer when the speaker is on. writeBuffer pushes samples, copying each 16-bit sample
 * into both channels on stereo-only devices, and starts playback on the first write. close stops
 * and releases the track and clears the shared static instance. Track release and the playing flag
 * are changed under the object's monitor.
 */
package com.meldevo.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import oblafen.device.DeviceQuirks;

public class WaveOut {
	private int bpp;
	private int numChans;
	private int rateHz;
	private int mBufferSize;
	private AudioTrack mTrack;
	private int chanConfig, format;
	private Context mContext = null;
	/**
	 * Starts from the static default when the object is built; later changes to that default only
	 * take effect when createTrack resets routing.
	 */
	private boolean isSpeakerOn = IS_SPEAKER_ON_INITIALLY ;
	private LoudnessEnhancer loudnessEnhancer;
	private final static int LOUDNESS_EARPIECE_GAIN = 0;
	/**
	 * Target gain in millibels, so 1000 is about 10 dB; createTrack applies it when the speaker is
	 * on.
	 */
	private final static int LOUDNESS_SPEAKER_GAIN = 1000;
    private final static int MODE_IN_COMMUNICATION = 3;
	private boolean isPlaying = false;
	private boolean isStereoDevice;
	/**
	 * Sum of write overruns computed in writeBuffer; close resets it to zero.
	 */
	private long accumulatedDelay = 0;
	/**
	 * Shared default for speaker routing; setSpeakerDefaultValue changes it and every createTrack
	 * applies it.
	 */
	private static boolean IS_SPEAKER_ON_INITIALLY = false;
	/**
	 * When set, writeBuffer zeroes the caller's buffer in place before writing, so silence is
	 * written instead.
	 */
	public static boolean MUTE_PLAYBACK = false;
	/**
	 * Set only after createTrack succeeds, and cleared by close of that same object; the static
	 * isSpeakerOn query falls back to the default while it is null.
	 */
	static WaveOut instance;

	/**
	 * Native hooks that initialize and terminate call, receiving the Context on attach.
	 */
	private native static void attach( Context mContext );
	private native static void detach();
	
	public WaveOut( Context context ) {
		Log.d("waveout","WaveOut()");
		mContext = context;
	}
	
	public static WaveOut getInstance() {
		return instance;
	}

	public static void initialize( Context context )
	{
		attach(context);
	}
	
	public static void terminate()
	{
		detach();
	}
	
	public static void setSpeakerDefaultValue( boolean speakerDefault )
	{
		Log.d( "WaveOut", "WaveOut: setSpeakerDefaultValue: speakerDefault=" + speakerDefault );
		IS_SPEAKER_ON_INITIALLY = speakerDefault;
	}
	
	public static boolean isSpeakerOnByDefault()
	{
		Log.d( "WaveOut", "WaveOut: isSpeakerOnByDefault: IS_SPEAKER_ON_INITIALLY=" + IS_SPEAKER_ON_INITIALLY );
		return IS_SPEAKER_ON_INITIALLY;
	}
	
	public static boolean isSpeakerOn()
	{
		boolean isSpeakerOn = ( null == instance ) ? isSpeakerOnByDefault() : instance.isSpeakerOn;
		Log.d( "WaveOut", "WaveOut: isSpeakerOn: isSpeakerOn=" + isSpeakerOn );
		return isSpeakerOn;
	}

    /**
     * Reroutes audio without rebuilding the track, so an existing LoudnessEnhancer is neither
     * added nor removed; any failure is only printed.
     */
    public void setSpeakerMode( boolean isSpeakerOn ) {
    	try {
    		Log.d( "WaveOut", "WaveOut: setSpeakerMode: isSpeakerOn=" + isSpeakerOn );
	        setSpeakerAndCreateTrack( isSpeakerOn, false );
    	} catch( Throwable t ) {
    		t.printStackTrace();
		}
    }

    /**
     * Records the requested mode first, so the field reflects the request even when
     * setSpeakerModeInternal forces another route. With createTrack true the old track is stopped,
     * then released with its enhancer under the monitor that writeBuffer also holds, so a write
     * cannot run mid-release; routing is applied before the new track exists.
     */
    private void setSpeakerAndCreateTrack( boolean isSpeakerOn, boolean createTrack ) {
    	this.isSpeakerOn = isSpeakerOn;
		Log.d( "WaveOut", "WaveOut: setSpeakerAndCreateTrack: isSpeakerOn=" + isSpeakerOn + ", reCreateTrack=" + createTrack );
    	
    	//stop and release track
    	if( createTrack && mTrack != null )
    	{
			try {
				mTrack.stop();
				
    			synchronized( WaveOut.this ) {
    				if( null != loudnessEnhancer ) { loudnessEnhancer.release(); loudnessEnhancer = null; }
    				mTrack.release();
    				mTrack = null;
    				isPlaying = false;
    			}
			} catch( Throwable t ) { t.printStackTrace(); }
    	}
    	
    	//apply speaker mode, then create new track if requested
        setSpeakerModeInternal( isSpeakerOn );
		Log.d("WaveOut", "volumeLevel: " + getVolumeLevel() );
		if( createTrack )
	        createTrack();
    }
    
	/**
	 * Bluetooth SCO wins and only resets the mode to normal. Otherwise devices without telephony
	 * are forced to speaker, API 11+ takes its mode from getICSAudioManagerMode, then one branch
	 * sets mode and speakerphone. Changes to the isSpeakerOn parameter here stay local and do not
	 * update the field.
	 */
	private void setSpeakerModeInternal( boolean isSpeakerOn ) {

		AudioManager am =  (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// Captured before any mode change below, so the API 11+ comparison uses the mode as it was
		// on entry.
		int currentMode = am.getMode();
		boolean isBluetoothScoOn = am.isBluetoothScoOn();
		Log.d("WaveOut","WaveOut: setSpeakerModeInternal: loudspeakerOn=" + isSpeakerOn + ", currentMode=" + currentMode + ", isBluetoothScoOn=" + isBluetoothScoOn );
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

		//if speaker is on for tablet or modem as phone, always use MODE_IN_COMMUNICATION and  which is actually speaker mode
		int phoneType = tm.getPhoneType();
		if( isBluetoothScoOn )
		{
			Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: abort, bluetooth SCO is on");
			setAudioManagerMode( am, AudioManager.MODE_NORMAL );
		}
		else {
			if( phoneType == TelephonyManager.PHONE_TYPE_NONE )
			{
				// No telephony radio, such as a tablet: the speaker is forced for the rest of this
				// method.
				isSpeakerOn = true;
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
					WaveAudio.getInstance().setMode( am, AudioManager.MODE_IN_COMMUNICATION );
				Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: this is a tablet, force speaker, mode=" + am.getMode() );
			}
			
			int apiLevel = Integer.parseInt(Build.VERSION.SDK);
			if( apiLevel >= Build.VERSION_CODES.HONEYCOMB )
			{
				int newMode = AudioManager.MODE_NORMAL;
				try
				{
					newMode = getICSAudioManagerMode( mContext );	//use feature based, not version based?
					if( isBluetoothScoOn )
						newMode = AudioManager.MODE_NORMAL;
					Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: API level >= 11, use mode=" + newMode );
						
			 		// The mode is written only when it differs from the entry mode.
			 		if( currentMode != newMode )
			 		{
						Log.d("WaveOut","WaveOut: setSpeakerModeInternal: API level >= 11, mode has been set to " + newMode );
						setAudioManagerMode( am, newMode );
			 		}
				} catch( Exception e ) { e.printStackTrace(); }
			}

			// Exactly one of the following branches runs, after any API 11+ mode change above.
			if( Build.VERSION_CODES.CUPCAKE == apiLevel || Build.VERSION_CODES.DONUT == apiLevel )			//API level 3, 4
			{
				if( isSpeakerOn )
					setAudioManagerMode( am, AudioManager.MODE_NORMAL );
				else
					setAudioManagerMode( am, AudioManager.MODE_IN_CALL );
			}
			else if( Build.MANUFACTURER.equalsIgnoreCase( "huawei" )  &&  Build.DEVICE.equals( "hwm920" ) )
			{
				Log.d( "waveout", "setSpeakerModeInternal: set to huawei mode" );
				setAudioManagerMode( am, AudioManager.MODE_IN_CALL );
				am.setSpeakerphoneOn( isSpeakerOn );
			} 
			else if ( Build.BRAND.equalsIgnoreCase( "samsung" ) && ( Build.VERSION_CODES.ECLAIR == apiLevel || Build.VERSION_CODES.ECLAIR_0_1 == apiLevel || Build.VERSION_CODES.ECLAIR_MR1 == apiLevel ) )
			{
				if( isSpeakerOn  )
				{	setAudioManagerMode( am, AudioManager.MODE_IN_CALL );
					am.setSpeakerphoneOn( isSpeakerOn );
				}
				else
				{	am.setSpeakerphoneOn( isSpeakerOn );
					setAudioManagerMode( am, AudioManager.MODE_NORMAL );
				}
			}
			else if( isBluetoothScoOn )
			{
				//bluetooth SCO: leave mode and speaker as they are
			}
			else
			{
				// A plugged wired headset overrides a speaker request, so speakerphone is switched
				// off instead.
				if( isSpeakerOn && am.isWiredHeadsetOn() )				//headset plugged in: do not turn the speaker on
				{
					Log.d("WaveOut", "WaveOut: setSpeakerModeInternal: headset is plugged in, ignore speaker mode");
					isSpeakerOn = false;
				}
				am.setSpeakerphoneOn( isSpeakerOn );
			}
		}
	}
	
	/**
	 * Every mode change in this class except the no-telephony case goes through here, wrapped in
	 * start and done logs.
	 */
	private static void setAudioManagerMode( AudioManager am, int mode )
	{
		Log.d( "waveout", "WaveOut: setAudioManagerMode: START: mode=" + mode );
		WaveAudio.getInstance().setMode( am, mode );
		Log.d( "waveout", "WaveOut: setAudioManagerMode: DONE: mode=" + mode );
	}
	
	/**
	 * Returns MODE_IN_COMMUNICATION unless Build matches one of two listed devices, which get
	 * MODE_IN_CALL or MODE_NORMAL.
	 */
	public static int getICSAudioManagerMode( Context context )
	{
		int returnMode = AudioManager.MODE_IN_COMMUNICATION;
		if( "l1m".equals( Build.DEVICE ) && "lge".equalsIgnoreCase(Build.MANUFACTURER))
			returnMode = AudioManager.MODE_IN_CALL;
		else if( "D6503".equals( Build.DEVICE ) )
			returnMode = AudioManager.MODE_NORMAL;
		else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
		}

		return returnMode;
	}
	
	public void setPlaybackMode( int mode ) {
	}
	
	public boolean isSpeakerModeEnabled()
	{ return isSpeakerOn; }
	
	/**
	 * isBrokenMetroPhone returns false, so this always yields STREAM_VOICE_CALL; the same stream
	 * is used for track creation and volume control.
	 */
	private int getStreamType() 
	{
		int streamType = AudioManager.STREAM_MUSIC;
		if( isBrokenMetroPhone() )
			streamType = AudioManager.STREAM_MUSIC;
		else {
			streamType =  AudioManager.STREAM_VOICE_CALL;
		}
		Log.d( "waveout", "getStreamType: streamType=" + streamType );
		return streamType;
	}
	
	private boolean isBrokenMetroPhone()
	{
	    return false;
	}
		
	/**
	 * Stores the format fields first, so an unsupported channel count or bit depth returns false
	 * with those fields already changed and no track built. Routing is reset to the static default
	 * on each call, and instance is set only after the track was built.
	 */
	private synchronized boolean createTrack( int rateHz, int numChans, int bpp ) {
		boolean succeeded = false;
		try {
			isStereoDevice =  isDeviceStereoOnly();

			Log.d( "waveout", "createTrack() numChans=" + numChans + ", isStereoDevice=" + isStereoDevice );

			this.rateHz = rateHz;
			this.numChans = numChans;
			this.bpp = bpp;
			switch( numChans )
			{
				case 1:
					chanConfig = AudioFormat.CHANNEL_OUT_MONO;
					break;
				case 2:
					chanConfig = AudioFormat.CHANNEL_OUT_MONO;
					break;
				default:
					return succeeded;
			}

			// Stereo-only devices get a stereo track whatever numChans was; writeBuffer then
			// doubles each sample.
			if( isStereoDevice )
				chanConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			switch( bpp )
			{
				case 16:
					format = AudioFormat.ENCODING_PCM_16BIT;
					break;
				case 8:
					format = AudioFormat.ENCODING_PCM_8BIT;
					break;
				default:
					return succeeded;
			}

			int minBufferSize = AudioTrack.getMinBufferSize( rateHz, chanConfig, format );
			Log.d( "WaveOut", "minBufferSize=" + minBufferSize );
			// At least 1280 bytes: a minimum of 640 gives 1280, 3840 is kept, and a negative error
			// code from getMinBufferSize also ends up as 1280.
			mBufferSize = Math.max( 1280, minBufferSize );
			Log.d( "WaveOut", "mBufferSize=" + mBufferSize );

			setSpeakerAndCreateTrack( IS_SPEAKER_ON_INITIALLY, true );
			instance = this;
			Log.d( "waveout", "createTrack() succeeded" );
			succeeded = true;
		} catch( Throwable t ) { t.printStackTrace(); }
		return succeeded;
	}
	
	/**
	 * Expects rateHz, chanConfig, format and mBufferSize set by the other createTrack. On KitKat
	 * and above a speaker-mode track gets the enhancer at 1000 mB; an earpiece track gets none.
	 */
	private synchronized void createTrack() {
		int stream = getStreamType();
		Log.d( "WaveOut", "createTrack: stream=" + stream + ", chanConfig=" + chanConfig + ", rateHz=" + rateHz );
		mTrack = new AudioTrack( stream, rateHz, chanConfig, format, mBufferSize, AudioTrack.MODE_STREAM );
		Log.d( "WaveOut", "createTrack: DONE" );

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
			if( isSpeakerOn )
				setLoudnessEnhancer( LOUDNESS_SPEAKER_GAIN );
	}
	
	/**
	 * Non-positive amounts add nothing; if the effect cannot be created the field stays null so
	 * later gain calls skip it.
	 */
	private void setLoudnessEnhancer( int amount )
	{
		if( amount > 0 )
		{
			try
			{
				loudnessEnhancer = new LoudnessEnhancer( mTrack.getAudioSessionId() );
				loudnessEnhancer.setTargetGain( amount );
				loudnessEnhancer.setEnabled( true );
				Log.d( "WaveOut", "setLoudnessEnhancer: added gain=" + amount );
			} catch( Throwable t )
			{   t.printStackTrace();
				loudnessEnhancer = null;
			}
		}
	}
	
	/**
	 * Scales by 20 before setting the target gain: gain 50 becomes 1000, the same as the speaker
	 * default. Does nothing when no enhancer exists, as for earpiece tracks.
	 */
	public void setAudioGain( int gain )
	{
		if( null != loudnessEnhancer )
		{
			gain *= 20;
			Log.d( "WaveOut", "setAudioGain: gain=" + gain );
			loudnessEnhancer.setTargetGain( gain );
			if( !loudnessEnhancer.getEnabled() )
				loudnessEnhancer.setEnabled( true );
		}
	}
	/**
	 * Converts a percent to the stream's volume index by truncation: a maximum of 5 at 70 percent
	 * gives 3.
	 */
	private void setVolumeLevel( int volume ) {
		try
		{
			Log.d("WaveOut", "setVolumeLevel: percent=" + volume );
			if( null == mContext ) return;
			AudioManager audioManager = (AudioManager)mContext.getSystemService( Context.AUDIO_SERVICE );
			int maxVolume = audioManager.getStreamMaxVolume( getStreamType() );
			int volumeLevel = (int)(maxVolume * (volume/100f ));
			audioManager.setStreamVolume( getStreamType(), volumeLevel, 0 );			
		} catch( Throwable t ) {t.printStackTrace();}
	}	
	
	/**
	 * Reverses setVolumeLevel with truncation, so index 3 of 5 reports 60, not the 70 that may
	 * have been set.
	 */
	private int getVolumeLevel() {
		try {
			if( null == mContext ) return 0;
			AudioManager audioManager = (AudioManager)mContext.getSystemService( Context.AUDIO_SERVICE );
			final int maxVolume = audioManager.getStreamMaxVolume( getStreamType() );
			int volume = (int)(audioManager.getStreamVolume( getStreamType() ) * 100 / (float)maxVolume );
			Log.d("WaveOut", "getVolumeLevel: vol=" + volume );
			return volume;
		} catch( Throwable t ) { t.printStackTrace(); }
		return  0;
	}
	private byte dataStereo[];
	/**
	 * Returns the track's playback head position in frames, or -1 when no track exists or any step
	 * throws.
	 */
	private synchronized long writeBuffer( byte data[], int len ) {
		long playHead = -1;
		try {
			if( null != mTrack ) {
				// Zeroes the whole array, not just len bytes, and the caller's buffer is changed.
				if( MUTE_PLAYBACK ) {
					for( int i = 0; i < data.length; i++ ) 
						data[i] = 0;
				}
				
				// Each byte pair is taken as one 16-bit sample and written to both channels, so
				// len doubles; bytes a b c d become a b a b c d c d. dataStereo only grows and is
				// reused across calls.
				if( isStereoDevice )
				{
					int oldLen = len;
					len *= 2;
					if( dataStereo == null || dataStereo.length < len )
						dataStereo = new byte[ len ];
					for( int cp = 0; cp < oldLen; cp += 2 )
					{
		                byte s1 = data[cp];
		                byte s2 = data[cp+1];
		                dataStereo[ 2 * cp + 0 ] = s1;
		                dataStereo[ 2 * cp + 1 ] = s2;
		                dataStereo[ 2 * cp + 2 ] = s1;
		                dataStereo[ 2 * cp + 3 ] = s2;
					}
					data = dataStereo;
				}

				if( isSpeakerOn )
				{
				}
		        	
		        long writeStart = System.currentTimeMillis();
				mTrack.write( data, 0, len );
				long writeTime = System.currentTimeMillis() - writeStart;
				
				// A write blocking over 25 ms adds its time minus 20 ms: a 40 ms write adds 20.
				long ms = 25;
				if( writeTime > ms )
				{
					long offset = ms - 5;
					accumulatedDelay += ( writeTime - offset );
				}
			
				// Playback starts only after the first data is queued.
				if( !isPlaying ) {
					mTrack.play();
					isPlaying = true;
				}
				playHead =  mTrack.getPlaybackHeadPosition();
			}
		} catch( Throwable t ) { 
			Log.d( "waveout", "writeBuffer threw exception" );
			t.printStackTrace(); 
		}
		return playHead;
	}
	
	/**
	 * Stops outside the monitor, then polls each millisecond for up to about 1000 ms for the
	 * stopped state before releasing under the lock that writeBuffer holds.
	 */
	public void close() {
		try {
			if( null != mTrack ) {
				Log.d( "waveout", "close: mTrack.stop" );
				mTrack.stop();

				Log.d( "waveout", "close: mTrack.release" );
				try
				{
			        long start = System.currentTimeMillis();
					while( AudioTrack.PLAYSTATE_STOPPED != mTrack.getPlayState() && System.currentTimeMillis() - start < 1000 )
						Thread.sleep( 1 );
				} catch( Exception e ){  e.printStackTrace(); }
			
				synchronized( WaveOut.this )
				{
					mTrack.release();
					mTrack = null;
					isPlaying = false;
					accumulatedDelay = 0;
					if( null != loudnessEnhancer ) { loudnessEnhancer.release(); loudnessEnhancer = null; }
				}
			}
			Log.d( "waveout", "close done" );
			// Clears the shared instance only if this object registered it.
			if( instance == this ) instance = null;
		} catch( Throwable t ) { t.printStackTrace(); }
		
	}

	/**
	 * True only for the listed Build.DEVICE values, one of them paired with an LGE manufacturer,
	 * plus the device named in DeviceQuirks.
	 */
	public static boolean isDeviceStereoOnly() {
		boolean isStereo =  ( "msm8974".equals(Build.DEVICE ) || ( "l0".equals( Build.DEVICE) && "lge".equalsIgnoreCase(Build.MANUFACTURER))) || DeviceQuirks.eldenDevice.equals( Build.DEVICE );
		return isStereo;
	}

	static native int measureAvg( byte b[] );

}
