/*
 * Drives one RTMP session held by a native peer handle. connect must come first: it stores the
 * stream URL, derives the server root, creates the peer and registers this object for native
 * callbacks. play and publish split the same URL into server root and stream name, hand them to
 * the native side with the current VideoOut or VideoIn instance, and then create an RTMPStream.
 * close tears down the stream and then the peer. The private on* methods forward events to the
 * StreamListener only if one is set.
 */
package com.meldevo.media;

import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.StreamListener;
import oblafen.callsetup.StreamSession;
import oblafen.callsetup.VideoOutput;

public class RTMPConnection implements StreamSession {

	/**
	 * Native handle returned by create(). Zero means there is no peer, and close resets it to zero
	 * after destroy, so a repeated close skips destroy.
	 */
	long peer;
	private String streamUrl;
	private RTMPStream stream;
	protected StreamListener listener;
	private String rtmpServer;

	@Override
	public void setListener(StreamListener listener) {
		this.listener = listener;

		Log.logDebug("RTMPConnection: setListener: listener=", listener);
	}


	/**
	 * Must run before play or publish, which read streamUrl, rtmpServer and peer from here;
	 * without it, streamUrl is null and getStreamName throws.
	 */
	public void connect(String streamUrl) {
		this.streamUrl = streamUrl;

		rtmpServer = getStreamRootUrl(streamUrl);

		peer = create();

		// None of the private on* methods is called from Java in this class; setCallbacks gives
		// native code this object and its runtime class, through which they can be invoked.
		setCallbacks(peer, this, getClass());


	}

	@Override
	public void close() {
		// The stream is closed before the native peer it belongs to is destroyed.
		if (stream != null) {
			stream.close();
			stream = null;
		}
		System.out.println("RTMPConnection: close: peer=" + peer);
		if (peer != 0) {
			destroy(peer);
			peer = 0;
		}
	}

	private String getStreamRootUrl(String streamUrl) {
		int ind = streamUrl.lastIndexOf("/");
		String root = streamUrl.substring(0, ind+1);

		return root;
	}

	private String getStreamName(String streamUrl) {
		int ind = streamUrl.lastIndexOf("/");
		String res = streamUrl.substring(ind+1);

		return res;
	}

	@Override
	public void play(VideoOutput videoOut, boolean waitCaster, boolean playAudio) {
		// A waitCaster of true turns stream "show" into "live:show"; false gives "vod:show".
		String streamName = waitCaster ? "live:" : "vod:";
		streamName = streamName + getStreamName(streamUrl);

		// The native side receives VideoOut.getCurrentInstance() and its runtime class.
		VideoOut videoOutImpl = VideoOut.getCurrentInstance();
		System.out.println("RTMPConnection: playRTMP: rtmpServer=" + rtmpServer);
		System.out.println("RTMPConnection: playRTMP: streamName=" + streamName);
		System.out.println("RTMPConnection: playRTMP: videoOut=" + videoOutImpl.getClass().getName());
		System.out.println("RTMPConnection: playRTMP: playAudio=" + playAudio);

		WaveOut.setSpeakerDefaultValue(true);

		playRTMP(peer, rtmpServer, streamName, videoOutImpl, videoOutImpl.getClass(), playAudio);

		stream = new RTMPStream(this);

	}

	@Override
	public void publish(OrientationListener orienListener, boolean sendAudio) {

		String streamName = getStreamName(streamUrl);
		VideoIn videoInImpl = VideoIn.getCurrentInstance();

		System.out.println("RTMPConnection: publishRTMP: rtmpServer=" + rtmpServer);
		System.out.println("RTMPConnection: publishRTMP: streamName=" + streamName);
		System.out.println("RTMPConnection: publishRTMP: videoIn=" + videoInImpl.getClass().getName());
		System.out.println("RTMPConnection: publishRTMP: publishAudio=" + sendAudio);

		// publishRTMP always receives a null map here.
		Map<String,String> map = null;

		publishRTMP(peer, rtmpServer, streamName, videoInImpl, sendAudio, map);

		stream = new RTMPStream(this);

	}




	/**
	 * Events arriving before setListener, or with a null listener, are dropped silently.
	 */
	private void onPlaybackStarted() {
		if (listener != null) {
			listener.onPlaybackStarted(this);
		}
	}

	private void onPlaybackStopped() {
		if (listener != null) {
			listener.onPlaybackStopped(this);
		}
	}

	private void onPlaybackFailed(int error) {
		if (listener != null) {
			listener .onPlaybackFailed(this, error);
		}
	}

	private void onPublishStarted() {

		Log.logDebug("RTMPConnection: onPublishStarted: listener=", listener);

		if (listener != null) {
			listener.onPublishStarted(this);
		}
	}

	private void onPublishFailed() {
		if (listener != null) {
			listener.onPublishFailed(this);
		}
	}

	private void onWatcherCount(int count) {
		if (listener != null) {
			listener.onWatcherCount(this,count);
		}
	}


	private native long create();

	private native void setCallbacks(long peer, Object session, Class<? extends RTMPConnection> class1);

	private native void playRTMP(long peer, String rtmpServer, String streamName, Object videoOutImpl, Class<? extends VideoOut> class1, boolean playAudio);

	private native void publishRTMP(long peer, String rtmpServer, String streamName, Object videoInImpl, boolean publishAudio, Map<String, String> map);

	private native void destroy(long peer);

}
