/*
 * Drives the video part of a call through five flows: create a session, accept a ringing session,
 * accept a video offer, send a video offer, or resume existing video. Each init method except
 * initResumeSession sets one flow flag and shows the matching views. The surface-ready callbacks
 * then run the step for the first set flag, and that step does nothing until every surface it
 * needs is ready. Session events arrive through MMtelSessionListener and become tasks posted to
 * handler, which update views and the CallStateListener. setSurfaces must run before any init
 * method, and the caller must set handler, activity and the views.
 */
package com.meldevo.emoji;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutSurfaceListener;
import oblafen.android.VideoOutView;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

/**
 * Handles all active video things.
 */
public class VideoCallHandler implements VideoInSurfaceListener,
		VideoOutSurfaceListener, MMtelSessionListener {

	/**
	 * All tasks created here are posted to it, including from session callbacks, so it must be set
	 * before any session or surface event arrives.
	 */
	public Handler handler;
	/**
	 * Used for error dialogs and for the content resolver in createSession.
	 */
	public Activity activity;
	/**
	 * May be null; every use checks it first.
	 */
	final CallStateListener callListener;

	/**
	 * Shows the local camera when video is send-only (one-way create or offer, and resume of
	 * send-only media).
	 */
	public VideoInSurfaceView videoInView;
	/**
	 * Shows the remote video. It is registered for surface callbacks and fitted by GRAVITY_FIT in
	 * setSurfaces.
	 */
	public VideoOutView videoOutView;
	/**
	 * Shows the local camera when video goes both ways.
	 */
	public VideoInSurfaceView videoInMiniView;

	/**
	 * Set by the init methods and cleared by releaseSurfaces. Session events are handled only when
	 * isSameSession matches them against this field.
	 */
	public MMtelSession session;
	/**
	 * Also used as the lookup key for findSessionByRemoteUri and passed to createVideoSession.
	 */
	private final String callId;
	private final Contact contact;
	private final String remoteNumber;

	/**
	 * The quality and status views are set by the caller. qualityLayout, qualityText, statusLayout
	 * and codecIndicator are null-checked, but statusText and avatarImage are used directly in
	 * refreshPendingViews.
	 */
	public View qualityLayout;
	public TextView qualityText;
	public TextView statusText;
	public ImageView avatarImage;
	public View statusLayout;

	/**
	 * The speaker and pending buttons are only touched when non-null, except that toggleSpeaker
	 * uses speakerButton directly.
	 */
	public View speakerButton;
	public View codecIndicator;
	public View pendingButton;
	public View switchCameraButton;
	public View miniViewLayout;
	public View videoInLayout;

	/**
	 * Set by the caller; toMediaType maps 1, 2 and 3 to send-receive, receive-only and send-only.
	 * The offer, accept-video and resume flows only test whether it equals 1.
	 */
	public int videoType;
	/**
	 * Passed through unchanged to createVideoSession.
	 */
	public boolean videoOptions;
	/**
	 * Starts true and is cleared by removeVideo, terminateSession and a TERMINATED event.
	 * pauseVideo acts only while it is set.
	 */
	public boolean sessionActive = true;
	/**
	 * The three ready flags are set by listener callbacks and never reset in this class.
	 */
	private boolean videoInReady;
	private boolean videoOutReady;
	private boolean cameraReady;
	/**
	 * Flow flags, each set by one init method. The surface callbacks test them in the order
	 * sessionCreating, initAccept, offerPending, acceptVideoPending and act only on the first set
	 * one.
	 */
	private boolean sessionCreating;
	/**
	 * Set once createSession has a session and cleared when the session reaches ACTIVE. When it is
	 * still set at termination, the listener callback is delayed by 500 ms.
	 */
	public boolean sessionCreated;
	private boolean initAccept;
	private boolean renegotiate;
	private boolean offerPending;
	/**
	 * Mirrors the last value given to refreshPendingViews; PendingViewsTask mode 1 reads it.
	 */
	boolean pendingVisible;
	private boolean acceptVideoPending;

	/**
	 * Chosen in initAcceptVideo and read by acceptVideo.
	 */
	private boolean isTwoWay;
	/**
	 * Chosen in initCreateSession; createSession uses it to pick which local view feeds the
	 * session.
	 */
	private boolean createWithVideo;

	/*
	 * Accept
	 */
	private boolean isTwoWayCall;

	/**
	 * No views or surfaces are bound here; setSurfaces and the public fields complete the setup.
	 */
	public VideoCallHandler(String callId, Contact contact,
			CallStateListener callListener, String remoteUri) {
		this.callId = callId;
		this.contact = contact;
		this.callListener = callListener;
		this.remoteNumber = remoteUri;
	}

	/**
	 * Registers this handler on all three views so their surface-ready callbacks drive the flows;
	 * none of the arguments may be null.
	 */
	public void setSurfaces(VideoInSurfaceView localVideoView,
			VideoOutView remoteVideoView, VideoInSurfaceView minivideoView) {
		this.videoInView = localVideoView;
		this.videoInView.setListener(this);

		this.videoOutView = remoteVideoView;
		this.videoOutView.setListener(this);
		this.videoOutView.setVideoGravity(VideoOutView.GRAVITY_FIT);

		this.videoInMiniView = minivideoView;
		this.videoInMiniView.setListener(this);
	}

	/**
	 * The session reference is dropped first. Each view is then released in its own try block, so
	 * one failed release does not skip the others.
	 */
	public void releaseSurfaces() {
		this.session = null;
		try {
			if (videoInMiniView != null)
				videoInMiniView.release();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			if (videoInView != null)
				videoInView.release();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			if (videoOutView != null)
				videoOutView.release();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		videoInMiniView = null;
		videoInView = null;
		videoOutView = null;
	}

	/**
	 * Pauses the remote view and, while video is still part of the session, ends it. A session
	 * still INITIALIZING has no video to remove, so the whole foreground call is hung up.
	 */
	@SuppressWarnings("deprecation")
	public void pauseVideo() {
		try {
			videoOutView.onPause();

			// If showing video, remove it
			if (sessionActive && session != null
					&& session.getVideoMediaType() != MMtelSession.MEDIA_NONE) {
				// For other non-terminated states, removeVideo(true) also clears sessionActive, so
				// a second pause does nothing more.
				if (session.getState() == MMtelSession.STATE_INITIALIZING) {
					// No session yet, stop the call.
					VoiceCallHandler.getInstance().hangUpForegroundCall();
				} else if (session.getState() != MMtelSession.STATE_TERMINATED) {
					// In all other states except terminated, try to remove video.
					removeVideo(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the camera on whichever local view has a ready surface, trying the full-size view
	 * first.
	 */
	public void switchCamera() {
		Log.log("VideoCallHandler: switchCamera: isCameraReady=", cameraReady);
		if (cameraReady) {
			if (videoInView.isSurfaceReady()) {
				videoInView.toggleCamera();
				Log.log("VideoCallHandler: switchCamera: videoInView");
			} else if (videoInMiniView.isSurfaceReady()) {
				videoInMiniView.toggleCamera();
				Log.log("VideoCallHandler: switchCamera: videoInMiniView");

			}
			// Further switch requests are ignored until onCameraReady sets the flag again.
			cameraReady = false;
		}
	}

	/**
	 * Requires a session and a speakerButton. The button's selected state mirrors the new speaker
	 * setting.
	 */
	public void toggleSpeaker() {
		boolean enable = !session.isSpeakerOn();
		session.setSpeaker(enable);
		speakerButton.setSelected(enable);
	}

	/**
	 * Pass removeFromSession as false when the session already knows the video is gone, as the
	 * rejected, removed and camera-error paths do.
	 */
	public void removeVideo(boolean removeFromSession) {

		// Cleared before anything else, so pauseVideo will not try to remove the video again.
		sessionActive = false;

		Log.log("VideoCallHandler: removeVideo: updateSession=",
				removeFromSession);

		// A failure here is only logged, and the listener still receives onVideoStopped.
		if (removeFromSession) {
			try {
				session.removeVideo();
			} catch (Throwable e) {
				Log.logStackTrace(e,
						"VideoCallHandler: failed to remove video");
			}
		}
		if (callListener != null) {
			callListener.onVideoStopped();
		}
	}

	/**
	 * Hangs up through VoiceCallHandler rather than through the session directly.
	 */
	public void terminateSession() {
		if (session != null) {
			VoiceCallHandler.getInstance().hangUpSession(session);
			sessionActive = false;
		}
		if (callListener != null) {
			// Reported with wasActive false and code 0 even when there was no session to hang up.
			callListener.onSessionTerminated(false, 0);
		}
	}

	/**
	 * Accepts an incoming ringing session. This method only sets up the views; acceptSession sends
	 * the acceptance once the surfaces are ready.
	 */
	public void initAcceptSession(boolean isTwoWayCall) {

		this.initAccept = true;

		Log.log("VideoCallHandler: initAcceptSession");

		/*
		 * Fetch session from VoiceCallhandler
		 */
		session = VoiceCallHandler.getInstance().getRingingSession();

		// With no ringing session, an error is shown and the method returns without notifying the
		// listener.
		if (session == null) {
			Log.log("VideoCallFullscreenActivity: initAcceptSession: no active session");
			showErrorDialog(UIController
					.getString(R.string.video_call_fullscreen_terminated));
			return;
		}

		// The call counts as two-way only when the offered video media is send-receive; any other
		// type shows the remote view alone.
		this.isTwoWayCall = session.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE;

		VideoOutput videoOut = OblafenController.getInstance()
				.createVideoOutCamera(false);

		// In two-way mode the local camera goes into the mini view.
		if (this.isTwoWayCall) {
			OrientationListener videoIn = OblafenController.getInstance()
					.getVideoInCamera();
			videoInMiniView.show(videoIn);
			setLocalViewVisible(true);
			videoOutView.show(videoOut);
		} else {
			videoOutView.show(videoOut);
			setLocalViewVisible(false);
		}

		// isNew is false because the session was created by the remote side.
		notifyCallListener(this.isTwoWayCall, false);
		notifyStateChanged();
	}

	private void showErrorDialog(String msg) {
		UIController.postMessage(activity,
				UIController.getString(R.string.dialog_error), msg, true);
	}

	/**
	 * Accepts a video offer on an existing call; acceptVideo sends the acceptance once the
	 * surfaces are ready.
	 */
	public void initAcceptVideo() {
		this.acceptVideoPending = true;

		Log.log("VideoCallHandler: initAcceptVideo: videoType=", videoType);
		// The call id serves as the remote URI here.
		session = VoiceCallHandler.getInstance().findSessionByRemoteUri(callId);
		if (session == null) {
			showErrorDialog(UIController
					.getString(R.string.videocallhandler_ended));
		} else {
			int state = session.getState();
			Log.log("VideoCallHandler: initAcceptVideo: state=", state);
			// An offer can only be accepted while the session is in the offer-received state;
			// otherwise the remote side is reported as having cancelled.
			if (state == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED) {
				// videoType 1 means two-way. Any other value, including 2 or 3, sets up a
				// receive-only view.
				isTwoWay = videoType == 1;
				VideoOutput videoOut = OblafenController.getInstance()
						.createVideoOutCamera(false);
				if (isTwoWay) {
					// Initiate two-way
					videoOutView.show(videoOut);
					OrientationListener videoIn = OblafenController.getInstance()
							.getVideoInCamera();
					videoInMiniView.show(videoIn);
					setLocalViewVisible(true);
					notifyCallListener(true, false);
				} else {
					// Init one-way receive
					videoOutView.show(videoOut);
					setLocalViewVisible(false);
					notifyCallListener(false, false);
				}
			} else {
				showErrorDialog(UIController
						.getString(R.string.video_call_fullscreen_remote_cancel));
			}
		}
		// Runs even after an error; with no session it reports state 2.
		notifyStateChanged();
	}

	/**
	 * Prepares an outgoing call. The session itself is created later in createSession, once the
	 * local surface is ready.
	 */
	public void initCreateSession() {
		this.sessionCreating = true;
		Log.log("VideoCallHandler: initCreateSession");
		// True only for videoType 1, since only that maps to send-receive. For example, videoType
		// 3 maps to send-only, which gives the one-way branch with the camera in the full-size
		// view and no status overlay.
		createWithVideo = toMediaType(videoType) == MMtelSession.MEDIA_SEND_RECEIVE;
		OrientationListener videoIn = OblafenController.getInstance()
				.getVideoInCamera();
		if (createWithVideo) {
			videoInMiniView.show(videoIn);
			setLocalViewVisible(true);
			VideoOutput videoOut = OblafenController.getInstance()
					.createVideoOutCamera(false);
			videoOutView.show(videoOut);
			// Shows the "waiting to accept" overlay with the contact's name and disables the
			// pending button.
			refreshPendingViews(true, false);
		} else {
			// One-way
			videoInView.show(videoIn);
			setLocalViewVisible(false);
			refreshPendingViews(false, false);
		}
		notifyCallListener(createWithVideo, true);
		notifyStateChanged();
	}

	/**
	 * Re-attaches views to video that is already running and sets no flow flag, so surface
	 * callbacks trigger no session step afterwards.
	 */
	public void initResumeSession() {

		Log.log("VideoCallHandler: initResumeSession");

		session = VoiceCallHandler.getInstance().findSessionByRemoteUri(callId);

		if (session == null) {
			showErrorDialog(UIController
					.getString(R.string.video_call_fullscreen_no_session));
		} else {

			int videoMedia;

			// While this side's offer is still outstanding, the media type is taken from
			// videoType. A value of 1 gives send-receive with the pending overlay, and anything
			// else gives send-only.
			if (session.getState() == MMtelSession.STATE_ACTIVE_OFFER_SENT) {
				if (videoType == 1) {
					refreshPendingViews(true, false);
					videoMedia = MMtelSession.MEDIA_SEND_RECEIVE;
				} else {
					videoMedia = MMtelSession.MEDIA_SEND_ONLY;
				}
			} else {
				videoMedia = session.getVideoMediaType();
			}

			Log.log("VideoCallHandler: initResumeSession: videoMedia=",
					videoMedia);

			// For any other media value, such as none, no view is resumed and the listener is not
			// told, but the codec icon and state are still refreshed.
			if (videoMedia == MMtelSession.MEDIA_SEND_ONLY) {
				VideoInCameraImpl videoInCamera = VideoInCameraImpl
						.getCurrentInstance();
				videoInView.resume(videoInCamera);
				notifyCallListener(false, true);
			} else if (videoMedia == MMtelSession.MEDIA_RECEIVE_ONLY) {
				VideoOutput videoOutCamera = OblafenController.getInstance()
						.getVideoOutCamera(false);
				videoOutView.resume(videoOutCamera);
				notifyCallListener(false, false);
			} else if (videoMedia == MMtelSession.MEDIA_SEND_RECEIVE) {
				VideoOutput videoOutCamera = OblafenController.getInstance()
						.getVideoOutCamera(false);
				videoOutView.resume(videoOutCamera);
				VideoInCameraImpl videoInCamera = VideoInCameraImpl
						.getCurrentInstance();
				videoInMiniView.resume(videoInCamera);
				setLocalViewVisible(true);
				notifyCallListener(true, true);
			}

			// Unlike the other init methods, this one refreshes the codec icon at once.
			updateCodecIndicator();
			notifyStateChanged();
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so both layouts keep their space when hidden.
	 */
	private void setLocalViewVisible(boolean enable) {
		if (videoInLayout != null)
			videoInLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (miniViewLayout != null)
			miniViewLayout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Converts from the video type to the MMtel video media type.
	 */
	private int toMediaType(int videoType) {
		// Unknown codes are logged and mapped to -1.
		int mediaType;
		switch (videoType) {
		case 1:
			mediaType = MMtelSession.MEDIA_SEND_RECEIVE;
			break;
		case 2:
			mediaType = MMtelSession.MEDIA_RECEIVE_ONLY;
			break;
		case 3:
			mediaType = MMtelSession.MEDIA_SEND_ONLY;
			break;
		default:
			Log.log("VideoCallHandler: unknown video type: ", videoType);
			mediaType = -1;
			break;
		}
		return mediaType;
	}

	/**
	 * Offers video on an existing call; offerVideo sends the offer once the surfaces are ready.
	 */
	public void initOfferVideo() {
		this.offerPending = true;
		Log.log("VideoCallHandler: initOfferVideo");
		session = VoiceCallHandler.getInstance().findSessionByRemoteUri(callId);
		if (session == null) {
			showErrorDialog("No active session");
		} else {
			// videoType 1 means two-way; any other value offers send-only video from the full-size
			// local view.
			offerTwoWay = videoType == 1;
			Log.log("VideoCallHandler: initOfferVideo: two-way: ", offerTwoWay);
			OrientationListener videoIn = OblafenController.getInstance()
					.getVideoInCamera();
			if (offerTwoWay) {
				videoInMiniView.show(videoIn);
				setLocalViewVisible(true);
				VideoOutput videoOut = OblafenController.getInstance()
						.createVideoOutCamera(false);
				videoOutView.show(videoOut);
				notifyCallListener(true, true);
				refreshPendingViews(true, false);
			} else {
				// Show one-way videoIn
				videoInView.show(videoIn);
				setLocalViewVisible(false);
				notifyCallListener(false, true);
			}
			notifyStateChanged();
		}
	}

	/**
	 * Refreshes the speaker button state and the quality indicator after every view change.
	 */
	private void notifyCallListener(boolean isTwoWay, boolean isNew) {
		if (callListener != null) {
			try {
				// An error from the camera check or the listener is printed and dropped, so the
				// speaker and quality refresh below still runs.
				boolean hasCameraSwitch = CameraSwitcher.hasFrontCamera(CameraSwitcher.CAPABILITY_VIDEO_STREAM);
				callListener.onVideoUiUpdated(isTwoWay, isNew, hasCameraSwitch);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// The quality refresh uses doHide false, so fine health hides the layout at once.
		if (session != null) {
			if (speakerButton != null) {
				speakerButton.setSelected(session.isSpeakerOn());
			}
			updateQualityIndicator(false);
		}
	}

	/**
	 * Needs both a session and a codec view; otherwise nothing changes.
	 */
	final void updateCodecIndicator() {
		// Show/hide H.264 icon
		if (session != null && codecIndicator != null) {
			String codec = session.getVideoCodec(false);
			// Only the exact string "H264/90000" shows the icon. A null or any other codec hides
			// it, while keeping its space.
			if ("H264/90000".equals(codec)) {
				codecIndicator.setVisibility(View.VISIBLE);
			} else {
				codecIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows the quality layout and its icon and may schedule a hide.
	 */
	final void updateQualityIndicator(boolean doHide) {
		if (session != null && qualityLayout != null && qualityText != null) {
			boolean hide = true;
			// With fine health and doHide true, the high icon is shown and hide stays true, so
			// HideQualityIconTask runs after 3000 ms. With doHide false, the layout goes away at
			// once and nothing is posted.
			if (session.getCallHealth() == MMtelSession.CALL_HEALTH_FINE) {
				qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_quality_high, 0);
				if (doHide)
					qualityLayout.setVisibility(View.VISIBLE);
				else {
					qualityLayout.setVisibility(View.GONE);
					hide = false;
				}
			} else {
				qualityLayout.setVisibility(View.VISIBLE);
				qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_quality_low, 0);
				hide = false;
			}
			// Poor health leaves the low icon up until a later update.
			if (hide) {
				handler.postDelayed(new HideQualityIconTask(this), 3000);
			}
		}
	}

	/**
	 * Synchronized, and requires statusText and avatarImage. The pending flag shows or hides the
	 * status overlay. isReceive picks the "connecting" text over the "waiting to accept" text.
	 */
	final synchronized void refreshPendingViews(boolean pending,
			boolean isReceive) {
		Log.log("VideoCallHandler: refreshPendingViews: isVisible=", pending);
		if (pending) {
			if (statusLayout != null)
				statusLayout.setVisibility(View.VISIBLE);
			// isReceive is true only when called from PendingViewsTask.
			if (isReceive) {
				statusText.setText(UIController
						.getString(R.string.video_call_fullscreen_connecting));
			} else {
				statusText
						.setText(String
								.format(UIController
										.getString(R.string.video_call_fullscreen_waiting_to_accept),
										contact.displayName));
			}
			statusText.setVisibility(View.VISIBLE);
			Bitmap contactAvatar = UIController.getContactRecordAvatar(
					contact, 2);
			// With no avatar found, whatever image the view already held stays visible.
			if (contactAvatar != null) {
				avatarImage.setImageBitmap(contactAvatar);
			}
			avatarImage.setVisibility(View.VISIBLE);
		} else {
			if (statusLayout != null)
				statusLayout.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			avatarImage.setVisibility(View.GONE);
		}
		// The pending button stays disabled for as long as the overlay is shown.
		if (pendingButton != null) {
			pendingButton.setEnabled(!pending);
		}
		// Recorded so a later ACTIVE event can redraw the overlay in connecting form.
		pendingVisible = pending;
	}

	/**
	 * Ignores events for other sessions and posts the view update to handler rather than running
	 * it in this callback.
	 */
	@Override
	public void onCallHealthChanged(MMtelSession session, int health) {
		Log.log("VideoCallHandler: onCallHealthChanged: callHealth=", health);
		// For a matching session, the update is posted with doHide set.
		if (VoiceCallHandler.getInstance().isSameSession(this.session, session)) {
			handler.post(new QualityUpdateTask(this));
		}
	}

	/**
	 * Handles ACTIVE and TERMINATED for the followed session. A state refresh is posted for every
	 * event while a listener is set, even for other sessions.
	 */
	@Override
	public void onSessionStateChanged(MMtelSession session, final int state) {
		if (VoiceCallHandler.getInstance().isSameSession(this.session, session)) {
			Log.log("VideoCallHandler: onSessionStateChanged: newState=", state);
			// ACTIVE is one of two triggers for finalizeCreateSession; the other is the out
			// surface becoming ready, and the later of the two installs the output.
			if (state == MMtelSession.STATE_ACTIVE) {
				// Because the flag is cleared here, the 500 ms delay below applies only when
				// termination follows createSession with no ACTIVE state in between.
				sessionCreated = false;
				Log.log("VideoCallHandler: onSessionStateChanged: isVideoActive=",
						this.session.isVideoActive());
				if (sessionCreating) {
					finalizeCreateSession();
				}
				// A "waiting to accept" overlay is redrawn as "connecting".
				if (pendingVisible) {
					handler.post(new PendingViewsTask(this, 1));
				}
			} else if (state == MMtelSession.STATE_TERMINATED) {
				// Cleared before the listener is told, so pauseVideo will not act on an ended
				// session.
				sessionActive = false;
				int responseCode = this.session.getResponseStatusCode();
				Log.log("VideoCallHandler: onSessionStateChanged: terminated, responseCode=",
						responseCode);
				// The response code is read now and carried in the task, so the value that reaches
				// the listener is the one at termination time.
				if (sessionCreated) {
					// Session created here, wait with UI update
					handler.postDelayed(
							new SessionTerminatedTask(this, responseCode), 500);
				} else {
					handler.post(new SessionTerminatedTask(this, responseCode));
				}
			}
		}
		if (callListener != null) {
			handler.post(new StateUpdateTask(this));
		}
	}

	/**
	 * Safe to call with no session.
	 */
	final void notifyStateChanged() {
		if (callListener != null) {
			// Reports 2 when there is no session.
			int state = session == null ? 2 : session.getState();
			callListener.onStateChanged(state);
		}
	}

	/**
	 * The accepted and offered events are only logged; the state refresh in onSessionStateChanged
	 * drives the view changes.
	 */
	@Override
	public void onVideoAccepted(MMtelSession session) {
		Log.log("VideoCallHandler: onVideoAccepted");
	}

	@Override
	public void onVideoOffered(MMtelSession session, int originator) {
		Log.log("VideoCallHandler: onVideoOffered");
	}

	/**
	 * Video is dropped locally only; the session already knows about the rejection.
	 */
	@Override
	public void onVideoRejected(MMtelSession session) {
		if (VoiceCallHandler.getInstance().isSameSession(this.session, session)) {
			Log.log("VideoCallHandler: onVideoRejected");
			handler.post(new VideoRejectedTask(this));
		}
	}

	/**
	 * Posts local removal only for the followed session, without telling the session again.
	 */
	@Override
	public void onVideoRemoved(MMtelSession session, int videoMediaType) {
		if (VoiceCallHandler.getInstance().isSameSession(this.session, session)) {
			Log.log("VideoCallHandler: onVideoRemoved: videoDirection=",
					videoMediaType);
			handler.post(new VideoRemovedTask(this));
		}
	}

	/**
	 * Pairs with switchCamera: it makes switching possible again and re-enables the button.
	 */
	@Override
	public void onCameraReady() {
		Log.log("VideoCallHandler: onCameraReady");
		cameraReady = true;
		if (switchCameraButton != null)
			switchCameraButton.setEnabled(true);
	}

	/**
	 * Shows a camera error and stops video locally without asking the session to remove it. The
	 * logged value is the media type passed in.
	 */
	@Override
	public void onVideoInError(int mediaType) {
		Log.log("VideoCallHandler: onVideoInError: errorId=", mediaType);
		showErrorDialog(UIController
				.getString(R.string.video_call_fullscreen_camera_unavailable));
		removeVideo(false);
	}

	/**
	 * In the create flow the session can be created as soon as the local camera surface exists.
	 * The other flows call a step that checks both ready flags itself.
	 */
	@Override
	public void onVideoInSurfaceReady(VideoInSurfaceView videoInView) {
		Log.log("VideoCallHandler: onVideoInSurfaceReady");
		videoInReady = true;
		// Only the first set flag in this order is acted on.
		if (sessionCreating) {
			createSession();
		} else if (initAccept) {
			acceptSession();
		} else if (offerPending) {
			offerVideo();
		} else if (acceptVideoPending) {
			acceptVideo();
		}
	}

	/**
	 * Chosen in initOfferVideo and read by offerVideo.
	 */
	private boolean offerTwoWay;

	/**
	 * Mirrors onVideoInSurfaceReady, except that the create flow only tries to install the video
	 * output, which succeeds only once the session exists and is ACTIVE.
	 */
	@Override
	public void onVideoOutSurfaceReady(VideoOutView videoOutView) {
		videoOutReady = true;
		if (sessionCreating) {
			finalizeCreateSession();
		} else if (initAccept) {
			acceptSession();
		} else if (offerPending) {
			offerVideo();
		} else if (acceptVideoPending) {
			acceptVideo();
		}
	}

	/**
	 * Called once video is playing: the overlay is hidden and the codec icon refreshed, both
	 * posted to handler.
	 */
	@Override
	public void onVideoPlaybackReady() {
		Log.log("VideoCallHandler: onVideoPlaybackReady");
		// Mode 0 hides the overlay whatever pendingVisible holds.
		handler.post(new PendingViewsTask(this, 0));
		handler.post(new CodecIndicatorTask(this));
	}

	@Override
	public void onCallPropertiesChanged() {
	}

	/**
	 * Has no body.
	 */
	public void onStop() {
	}

	// Called when a video surface is ready
	private void acceptVideo() {

		// Runs from both surface callbacks. In two-way mode it acts only once both surfaces are
		// ready; in one-way mode it needs only the out surface and passes null as the local input.
		Log.log("VideoCallHandler: acceptVideo");

		try {
			// Any failure while accepting is printed and shown as a failure dialog.
			if (isTwoWay) {
				// Must wait for both surfaces to be ready.
				if (videoOutReady && videoInReady) {
					Log.log("VideoCallHandler: acceptVideo: acccept 2-way");
					VideoOutput videoOut = videoOutView.getVideoOut();
					OrientationListener videoIn = videoInMiniView.getVideoIn();
					VoiceCallHandler.getInstance().acceptVideoOffer(session,
							videoIn, videoOut);
				}
			} else {
				if (videoOutReady) {
					Log.log("VideoCallHandler: acceptVideo: acccept 1-way");
					VideoOutput videoOut = videoOutView.getVideoOut();
					VoiceCallHandler.getInstance().acceptVideoOffer(session,
							null, videoOut);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showErrorDialog(UIController
					.getString(R.string.video_call_fullscreen_failed));
		}
	}

	// Called when a video surface is ready
	private void offerVideo() {

		// Runs from both surface callbacks and returns without action until the needed surfaces
		// are ready.
		Log.log("VideoCallHandler: offerVideo");

		// Two-way sends the mini view's camera together with the remote output.
		if (offerTwoWay) {
			// Must wait for both surfaces to be ready.
			if (!videoInReady || !videoOutReady)
				return;
			try {
				Log.log("VideoCallHandler: offerVideo: 2-way");
				OrientationListener videoIn = videoInMiniView.getVideoIn();
				VideoOutput videoOut = videoOutView.getVideoOut();
				VoiceCallHandler.getInstance().offerVideo(videoIn, videoOut);
			} catch (Exception e) {
				Log.logStackTrace(e,
						"VideoCallHandler: offerVideo: failed to offer video");
				showErrorDialog(UIController
						.getString(R.string.video_call_fullscreen_failed));
			}

		} else {
			// One-way uses the full-size local view and no output, so only the in surface must be
			// ready.
			if (videoInReady) {
				try {
					Log.log("VideoCallHandler: offerVideo: 1-way");
					OrientationListener videoIn = videoInView.getVideoIn();
					VoiceCallHandler.getInstance().offerVideo(videoIn, null);
				} catch (Exception e) {
					Log.logStackTrace(
							e,
							"VideoCallHandler: offerVideo: failed to offer video");
					showErrorDialog(UIController
							.getString(R.string.video_call_fullscreen_failed));
				}
			}
		}
	}

	/**
	 * Creates the outgoing session with the local input taken from whichever view
	 * initCreateSession filled.
	 */
	@SuppressWarnings("deprecation")
	private void createSession() {
		Log.log("VideoCallHandler: createSession");
		try {
			// Create out call after video is ready
			OrientationListener videoIn = createWithVideo ? videoInMiniView
					.getVideoIn() : videoInView.getVideoIn();
			// The returned session is stored before the contact is touched. If touchContact
			// throws, the session is kept but sessionCreated stays false.
			session = VoiceCallHandler.getInstance().createVideoSession(callId,
					createWithVideo, videoOptions, videoIn, remoteNumber);

			// Touch contact
			ContactHelper.touchContact(activity.getContentResolver(), contact);
			// Reached only after both the session creation and the contact update succeed.
			sessionCreated = true;
		} catch (CallAlreadyActiveException e) {
			// A call is already active.
			Log.logStackTrace(e, "VideoCallHandler: call already active");
			// An already active call shows no error dialog; only notifyResume is called.
			UIController.notifyResume();
		} catch (Exception e) {
			Log.logStackTrace(e, "VideoCallHandler: failed to create session");
			showErrorDialog(UIController
					.getString(R.string.video_call_fullscreen_call_not_establish));
		}
		Log.log("VideoCallHandler: createSession: done");
	}

	/**
	 * Runs from both surface callbacks. It requires both surfaces for two-way and the out surface
	 * for one-way, and accepts silently before accepting the video offer on the session.
	 */
	private void acceptSession() {

		Log.log("VideoCallHandler: acceptSession: isVideoInReady=",
				videoInReady, ", isVideoOutReady=", videoOutReady);

		try {
			if (isTwoWayCall) {
				// Must wait for both surfaces to be ready.
				if (videoOutReady && videoInReady) {
					Log.log("VideoCallHandler: accept session video call");
					VideoOutput videoOut = videoOutView.getVideoOut();
					OrientationListener videoIn = videoInMiniView.getVideoIn();

					// The flag passed matches the call mode: true for a two-way call, false for
					// one-way.
					VoiceCallHandler.getInstance().acceptInvitationSilently(true);
					session.acceptVideoOffer(videoIn, videoOut, renegotiate);
				}
			} else {
				if (videoOutReady) {
					Log.log("VideoCallHandler: accept session video share");
					VideoOutput videoOut = videoOutView.getVideoOut();
					VoiceCallHandler.getInstance().acceptInvitationSilently(
							false);
					session.acceptVideoOffer(null, videoOut, renegotiate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showErrorDialog(UIController
					.getString(R.string.video_call_fullscreen_failed));
		}
	}

	/**
	 * Sets VideoOut on the session once the outgoing video surface is ready
	 * and the session is in state 1. Called when the video outgoing surface is
	 * ready, and when the session state changes.
	 */
	private synchronized void finalizeCreateSession() {
		// Does nothing unless the out surface is ready, createSession has stored a session, and
		// that session is ACTIVE.
		if (videoOutReady && session != null
				&& session.getState() == MMtelSession.STATE_ACTIVE) {
			Log.log("VideoCallHandler: finalizeCreateSession: setVideoOut");
			VideoOutput videoOut = videoOutView.getVideoOut();
			session.setVideoOut(videoOut);
		}
	}

}
