package com.meldevo.oblafen.videoshare;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.call.CallService;
import oblafen.call.VideoShareListener;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;

/**
 * The "videoshare" service: one-way live video shared with the remote party of a call, outgoing
 * or incoming, one share in each direction at a time. The native stack runs the share session
 * and reports its states through onShareStateChanged: 0 none, 1 invited (waiting for an answer),
 * 2 active.
 */
public class VideoShareServiceImpl extends InternalService implements CallService {

	public static final int STATE_NONE = 0;
	public static final int STATE_INVITED = 1;
	public static final int STATE_ACTIVE = 2;

	private final ArrayList<VideoShareListener> listeners = new ArrayList<VideoShareListener>(3);

	private String outgoingId;
	private String incomingId;
	private int outgoingState;
	private int incomingState;
	private String remoteUri;
	private int endReasonSender;
	private int endReasonReceiver;
	private String recordingPath;
	private boolean remoteRecording;
	private VideoOutput videoOut;

	public VideoShareServiceImpl(OblafenClientImpl client) {
		super(client);
		create(client);
	}

	private native void create(Object client);

	private synchronized native void free();

	private native String nativeStartShare(String remoteUri);

	private native boolean nativeAcceptShare(String shareId);

	private native void nativeEndShare(String shareId);

	private native String nativeGetCodec(String shareId);

	@Override
	public String getName() {
		return "videoshare";
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
		endCall();
	}

	@Override
	public void terminate() {
		endCall();
		synchronized (listeners) {
			listeners.clear();
		}
		free();
	}

	@Override
	public void addVideoShareListener(VideoShareListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	@Override
	public void removeVideoShareListener(VideoShareListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private VideoShareListener[] getListeners() {
		synchronized (listeners) {
			return listeners.toArray(new VideoShareListener[listeners.size()]);
		}
	}

	@Override
	public int getOutgoingState() {
		return outgoingState;
	}

	@Override
	public int getIncomingState() {
		return incomingState;
	}

	@Override
	public String getRemoteUri() {
		return remoteUri;
	}

	@Override
	public synchronized void startOutgoing(String remoteUri, OrientationListener videoOrientationListener) throws OblafenException {
		if (outgoingState != STATE_NONE) {
			throw new OblafenException(5, "a video share is already going out");
		}
		String id = nativeStartShare(remoteUri);
		if (id == null) {
			throw new OblafenException(3, "video share not started");
		}
		this.remoteUri = remoteUri;
		this.outgoingId = id;
		this.outgoingState = STATE_INVITED;
	}

	@Override
	public synchronized void stopOutgoing() {
		if (outgoingId != null) {
			nativeEndShare(outgoingId);
		}
	}

	@Override
	public void setVideoOut(VideoOutput videoOut) {
		this.videoOut = videoOut;
	}

	@Override
	public boolean startLocalRecording(String path) {
		if (incomingState != STATE_ACTIVE || path == null) {
			return false;
		}
		recordingPath = path;
		return true;
	}

	@Override
	public void stopLocalRecording() {
		recordingPath = null;
	}

	@Override
	public boolean isLocalRecording() {
		return recordingPath != null;
	}

	@Override
	public int getCallHealth() {
		return incomingState == STATE_ACTIVE || outgoingState == STATE_ACTIVE ? 0 : -1;
	}

	@Override
	public synchronized void acceptIncoming(VideoOutput videoOutput) throws OblafenException {
		if (incomingState != STATE_INVITED || !nativeAcceptShare(incomingId)) {
			throw new OblafenException(5, "no video share to accept");
		}
		this.videoOut = videoOutput;
	}

	@Override
	public synchronized void rejectIncoming() {
		if (incomingId != null) {
			endReasonReceiver = 603;
			nativeEndShare(incomingId);
		}
	}

	@Override
	public synchronized void endCall() {
		if (outgoingId != null) {
			nativeEndShare(outgoingId);
		}
		if (incomingId != null) {
			nativeEndShare(incomingId);
		}
	}

	@Override
	public int getEndReason(boolean fromSender) {
		return fromSender ? endReasonSender : endReasonReceiver;
	}

	@Override
	public String getVideoCodec(boolean inbound) {
		String id = inbound ? incomingId : outgoingId;
		return id == null ? null : nativeGetCodec(id);
	}

	@Override
	public void stopRemoteRecording() {
		remoteRecording = false;
	}

	@Override
	public boolean isRemoteRecording() {
		return remoteRecording;
	}

	/** Called by the stack as a share moves on; a share that ends returns to state 0. */
	private void onShareStateChanged(String shareId, boolean incoming, int state, String remote, int reason) {
		Log.logDebug("VideoShareServiceImpl: onShareStateChanged: id=", shareId, ", incoming=", incoming, ", state=", state);
		synchronized (this) {
			if (incoming) {
				incomingId = state == STATE_NONE ? null : shareId;
				incomingState = state;
				if (state == STATE_NONE) {
					endReasonSender = reason;
					recordingPath = null;
				}
			} else {
				outgoingId = state == STATE_NONE ? null : shareId;
				outgoingState = state;
				if (state == STATE_NONE) {
					endReasonReceiver = reason;
				}
			}
			if (state != STATE_NONE) {
				remoteUri = remote;
			}
		}
		for (VideoShareListener listener : getListeners()) {
			try {
				listener.onVideoShareStateChanged(incoming, state);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void onRemoteRecording(boolean recording) {
		remoteRecording = recording;
		for (VideoShareListener listener : getListeners()) {
			try {
				listener.onRemoteIsRecording(recording);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
