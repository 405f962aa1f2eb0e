package oblafen.mmtel;

import oblafen.OblafenException;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;

/**
 * The interface of a MMTel Session
 */
public interface MMtelSession {
	
	/**
	 * Values of getAudioMediaType and getVideoMediaType; SEND_RECEIVE is SEND_ONLY and
	 * RECEIVE_ONLY combined as bits, 1 | 2 = 3.
	 */
	public static final int MEDIA_NONE = 0; 
	public static final int MEDIA_SEND_ONLY = 1; 
	public static final int MEDIA_RECEIVE_ONLY = 2; 
	public static final int MEDIA_SEND_RECEIVE = 3;
	
	/**
	 * The <code>Initializing state</code> of the call session
	 */
	public final static int STATE_INITIALIZING = 0;

	/**
	 * The <code>Active state</code> of the call session
	 */
	public final static int STATE_ACTIVE = 1;

	/**
	 * The <code>Terminated state</code> of the call session
	 */
	public final static int STATE_TERMINATED = 2;
	
	
	/**
	 * The <code>Early-Media state</code> of the call session
	 */
	public final static int STATE_EARLY_MEDIA = 3;
	

	/**
	 * Public like every interface field; states while a media offer is sent or received, numbered
	 * apart from the states 0 to 3.
	 */
	final static int STATE_ACTIVE_OFFER_SENT = 10;
	final static int STATE_ACTIVE_OFFER_RECEIVED = 11;

	/**
	 * The <code>REASON_ENDED_LINE_BUSY</code> offers information about termination because the line is busy.
	 */
	public final static int REASON_ENDED_LINE_BUSY = 486;
	
	/**
	 * 	REASON_ENDED_MEDIA_TRANSPORT_NOT_AVAILABLE is returned if negotiated media transport type is not available
	 */
	public final static int REASON_ENDED_MEDIA_TRANSPORT_NOT_AVAILABLE = -10; 

	
	/**
	 * The <code>REASON_ENDED_MEDIA_TIMEOUT</code> offers information about termination due to time out
	 */
	public final static int REASON_ENDED_MEDIA_TIMEOUT = 10001;
		
	/**
	 * Values of getCallHealth; a higher number means a worse call.
	 */
	public static final int CALL_HEALTH_FINE = 1; 
	public static final int CALL_HEALTH_MEDIUM = 2; 
	public static final int CALL_HEALTH_POOR = 3;
	
	/**
	 * Returns the session ID
	 * 
	 * @return the ID
	 */
	public String getSessionId();
	
	/**
	 * Returns true if the session is incoming
	 * 
	 * @return true or false
	 */
	public boolean isIncoming();
	
	/**
	 * Returns the remote URI
	 * 
	 * @return the URI
	 */
	public String getRemoteURI();
	
	/**
	 * Returns the local URI
	 * 
	 * @return the URI
	 */
	public String getLocalURI();
	
	
	/**
	 * Returns the subject
	 * 
	 * @return the subject
	 */
	public String getSubject();
	
	/**
	 * Returns the remote display name
	 * 
	 * @return the display name
	 */
	public String getRemoteDisplayName();
	
	/**
	 * Returns the state of the call session
	 * 
	 */
	public int getState();
	
	/**
	 * Enables the speaker
	 * 
	 * @param enable true to enable the speaker
	 */
	public void setSpeaker(boolean enable);
	
	/**
	 * toneId is one of the DTMF_KEY constants, 0 to 11.
	 */
	public void startDTMF(int toneId) throws OblafenException;

	
	public void endDTMF() throws OblafenException;
	
	public void addListener(MMtelSessionListener l);
	
	public void removeListener(MMtelSessionListener l);
	
	public int getAudioMediaType();
	
	public int getVideoMediaType();

	public String[] getOfferedCodecs(boolean isAudio, String dir);
	
	public String getAudioCodec(boolean isSend);
	
	public String getVideoCodec(boolean isSend);
	
	public int getCallPrivacy();
	
	public long getDuration();
	
	public long getActiveTimestamp();
	
	public boolean hasBeenActive();
	
	public void setMuteEnabled(boolean mute);
	
	public boolean isMuteEnabled();
	
	public boolean isRemoteOnHold();
	
	public boolean isSpeakerOn();
	
	public void setVideoOut(VideoOutput videoOutput);
	
	public int getCallHealth();
	
	public String getDebugStats();

	public int getCallConnectionType();
	
	public void offerVideo(OrientationListener oListener,  VideoOutput vOutput) throws OblafenException;
	
	public void rejectVideoOffer();
	
	public void acceptVideoOffer(OrientationListener listener, VideoOutput output, boolean acceptVideo) throws OblafenException;
	
	/**
	 * Compare with the REASON_ENDED constants, for example 486 when the line is busy.
	 */
	public int getEndReason();
	
	public int getResponseStatusCode();
	
	public boolean isVideoActive();
	
	public void removeVideo();

	/**
	 * key is a statistic name such as STAT_AUDIO_PACKET_LOSS_RATIO.
	 */
	public String getCallStatistic(String key);
	
	/**
	 * Codec names use the form name/clock rate; 90000 Hz is the standard RTP video clock.
	 */
	public final static String CODEC_VP8 = "VP8/90000";
	public final static String CODEC_H263 = "H263/90000";
	public final static String CODEC_H264 = "H264/90000";
	
	public final static String STAT_AUDIO_PACKET_LOSS_RATIO = "A_PacketLossRatio";

	/**
	 * Tone IDs for startDTMF: digits map to their own value, and 10 and 11 are the two other keys.
	 */
	public final static int DTMF_KEY0 = 0; 
	public final static int DTMF_KEY1 = 1;
	public final static int DTMF_KEY2  = 2;
	public final static int DTMF_KEY3  = 3;
	public final static int DTMF_KEY4  = 4;
	public final static int DTMF_KEY5  = 5;
	public final static int DTMF_KEY6  = 6;
	public final static int DTMF_KEY7  = 7;
	public final static int DTMF_KEY8  = 8;
	public final static int DTMF_KEY9  = 9;
	public final static int DTMF_KEY_S = 10;
	public final static int DTMF_KEY_P = 11;
	
	

}
