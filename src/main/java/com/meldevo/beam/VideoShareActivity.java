/*
 * Runs a full-screen video share session with one remote contact, alongside image sharing and
 * local recording of the stream. Static launch helpers build an intent whose "action" extra and
 * EXTRA_SHARE_MODE extra set two separate fields: actionType picks how onStart opens the session,
 * and shareMode picks which controls show and how the end, remove and stop paths behave. onCreate
 * reads the intent, checks the "videoshare" service, and wires the views into a VideoShareHandler,
 * which later reports back through onStateChanged. onStart and onStop pair up the wake lock,
 * user-activity count, listener registration, speaker state and orientation listener. Incoming
 * image transfers are de-duplicated by id and shown through a FileTransferController, which uses
 * this activity as its view factory.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.AutoFinishTask;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferController.FileTransferView;
import com.meldevo.beam.views.FileTransferViewBar;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.ViewUtils;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.emoji.VideoShareHandler;
import com.meldevo.emoji.VideoShareListener;

import java.io.File;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.buddylist.Buddy;
import oblafen.call.CallService;
import oblafen.device.DeviceQuirks;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;

/**
 * The activity is its own click listener, video share callback, file transfer view factory and
 * file transfer listener, so one object receives UI events, call state changes and transfer
 * events.
 */
public class VideoShareActivity extends OblafenActivity
                                  implements View.OnClickListener,
                                  VideoShareListener,
                                  FileTransferController.FileTransferViewFactory,
                                  FileTransferListener
{
	/**
	 * Carries one of the ACTION_ constants below as the share mode, read in onCreate with a
	 * default of ACTION_RECEIVE.
	 */
	public static final String EXTRA_SHARE_MODE = "EXTRA_SHARE_MODE";
	public static final String ACTION_VIDEO_SHARE = "com.meldevo.beam.VIDEO_SHARE";

	/**
	 * These four values are used for both the "action" extra (actionType) and the EXTRA_SHARE_MODE
	 * extra (shareMode), and the two may differ for the same launch.
	 */
	public static final int ACTION_SWITCH_TO = 0;
	public static final int ACTION_RECEIVE = 1;
	public static final int ACTION_RETURN_TO = 2;
	public static final int ACTION_ADD_VIDEO = 3;

	/**
	 * Chooses which controls onCreate shows, whether onStop removes the video first, and which
	 * call the end and remove buttons make.
	 */
	private int shareMode;

	/**
	 * Speaker state saved in onStart before the speaker is forced on, and put back in onStop.
	 */
	private boolean speakerWasOn;

	private ImageView waitingAvatarView;
	private TextView waitingTextView;
	private TextView terminateMessageView;

	private ImageButton addVideoButton;
	private View speakerButton;

	/**
	 * Set in onCreate when the service, the action or the remote uri is not usable; onResume then
	 * skips restoring transfers.
	 */
	private boolean finishImmediately;
	/**
	 * Set in onStop after the user-activity count is released, so that onStart takes it again
	 * exactly once per stop.
	 */
	private boolean userActivityStopped;
	private int actionType; //action to take when activity starts, one of the ACTION_ constants, set from the extras of the intent.
	/**
	 * Normalised in onCreate to a SIP uri built from the username, so later equals() checks
	 * against transfer and caps uris compare the same form.
	 */
	private String remoteUri;

	/**
	 * Latched by showTerminated. Once it is set, the end and remove buttons just finish the
	 * activity instead of calling the handler.
	 */
	private boolean callEnded;
    private boolean frontCameraAvailable;

    //file transfer
	private FileTransferController fileTransferController;

	/**
	 * Held between onStart and onStop, and also taken in onCreate. Released and cleared to null in
	 * releaseWakeLock.
	 */
	private PowerManager.WakeLock wakeLock;

    //orientation handling
	private WindowOrientationListener orientationListener;

    private LinearLayout imageShareBar;

	/**
	 * Path of the recording in progress. Kept so stopRecording can pass the same file to the copy
	 * task.
	 */
	private String recordingPath = null;

	/**
	 * Ids are added and never removed, so each transfer id opens at most one incoming dialog for
	 * the life of the activity, even when restoreFileTransfers and the listener both report it.
	 */
	private final ArrayList handledTransferIds = new ArrayList(3); //transfer ids we have processed already
	private Contact remoteContact;

	/**
	 * Receives its views, callback, contact and service in onCreate. It is null when onCreate
	 * finished early, which the lifecycle methods check for.
	 */
	VideoShareHandler callController;

	/**
	 * Builds a SWITCH_TO intent: the "action" extra is always ACTION_SWITCH_TO, while the caller's
	 * value goes only into EXTRA_SHARE_MODE. For example, launchWithUri(ctx, uri,
	 * ACTION_RETURN_TO, false) starts a new share to uri but shows the RETURN_TO controls.
	 */
	private static Intent createUriIntent(Context context, String remoteUri, int action, boolean sendToBackground) {
		Intent intent = createIntent(context, ACTION_SWITCH_TO);
		
		intent.putExtra("uri", remoteUri);
		intent.putExtra(EXTRA_SHARE_MODE, action);
		
        // NEW_TASK is already set by createIntent. CLEAR_TOP is the flag this branch really adds.
        if(sendToBackground){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
	}
	
	/**
	 * menuStyle only chooses the extra task flags in createUriIntent. The launch is dropped if an
	 * incoming video share screen is in front.
	 */
	public static void launchWithUri(Context context, String remoteUri, int mode, boolean menuStyle){
		Intent intent;
		intent = createUriIntent(context, remoteUri, mode, menuStyle);
		launch(context, intent, true);
	}
	
	
	/**
	 * Launched even over an incoming video share screen. onCreate only continues if the service
	 * has an incoming state of 1.
	 */
	public static void launchIncoming(Context context, int action) {
		Intent intent = createIntent(context, ACTION_RECEIVE);
		intent.putExtra(EXTRA_SHARE_MODE, action);

		launch(context, intent, false);
	}

	/**
	 * Like launchIncoming, but onStart also schedules the add-video step after accepting.
	 */
	public static void launchAndAccept(Context context, int action) {
		Log.debug("VideoShareActivity: showAndAcceptAndShareVideo");
		Intent intent = createIntent(context, ACTION_ADD_VIDEO);
		intent.putExtra(EXTRA_SHARE_MODE, action);

		launch(context, intent, false);
	}

	/**
	 * Resumes an existing session, taking the remote uri from the service. It does not replace a
	 * visible incoming video share screen.
	 */
	public static void launchOutgoing(Context context, int action) {
		Intent intent = createIntent(context, ACTION_RETURN_TO);
		intent.putExtra(EXTRA_SHARE_MODE, action);

		launch(context, intent, true);
	}


	/**
	 * Gatekeeper used by every launcher. It may drop the launch, and when it goes ahead it takes
	 * one user-activity count that finish or onStop later gives back.
	 */
	private static void launch(Context context, Intent intent, boolean abortIfIncoming) {
		boolean launch = true;

		//check if it is ok to show right now
		Activity currentActivity = UIController.getCurrentActivity();
		Log.info("VideoShareActivity: show: currentActivity=", currentActivity);

		//check if incoming activity is showing and we do not want to override it, abort
		if(abortIfIncoming && currentActivity instanceof IncomingVideoShareActivity) {
			Log.info("VideoShareActivity: show: incoming video share visible, abort video share activity");
			launch = false;
		}

		//check if incoming image share activity is showing. If it is we need to ignore its onStop because we are launching this one
		if(launch) {
			// The file transfer screen in front would otherwise react to its own onStop when this
			// activity covers it.
			if(currentActivity instanceof IncomingFileTransferActivity) {
				((IncomingFileTransferActivity)currentActivity).ignoreOnStop();
			}
		}

		if(launch) {
			// Taken before startActivity so the count is already held when the new activity
			// starts. finish() and onStop() each call stopUserActivity(1).
			BeamApp.getInstance().startUserActivity(1);
			context.startActivity(intent);
		}
	}

	/**
	 * Chooses the activity class by device check, then adds flags that open it in a new task
	 * without animation and keep it out of recents.
	 */
	private static Intent createIntent(Context context, int action) {
		Log.info("VideoShareActivity: getIntent");

		Intent intent;
		if(DeviceQuirks.isGtS5830mGroup()) {
			intent = new Intent(context, VideoShareLandActivity.class);
		} else {
			intent = new Intent(context, VideoShareActivity.class);
		}
		
		intent.putExtra("action", action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		return intent;
	}

	/**
	 * Turns an external ACTION_VIDEO_SHARE intent that carries a "phone_number" into the SWITCH_TO
	 * uri intent the rest of onCreate expects, but only if the number's service caps include 20.
	 * In every other case the intent is left as it was. Any failure is printed and ignored.
	 */
	private void handleShareIntent(VideoShareActivity activity, Intent intent) {
		try {
			if (ACTION_VIDEO_SHARE.equals(intent.getAction())) {
				String phoneNumber = intent.getStringExtra("phone_number");
				if (!TextUtils.isEmpty(phoneNumber)) {
					String uri = ContactHelper.formatToSipUri(phoneNumber);
					Uri beamUri = new Uri(uri);
					ContactHelper.loadServiceCaps(beamUri);
					if (beamUri.hasServiceCap(20)) {
						Intent newIntent = createUriIntent(activity, uri, ACTION_SWITCH_TO, true);
						newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Replaces the activity's intent, so onCreate's later getIntent() reads
                        // "action", "uri" and the share mode from the new intent.
                        activity.setIntent(newIntent);
					}
				}
			}
		} catch (Throwable ignored) {
			ignored.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_share);

		// Must come before the extras are read below. Without it a phone-number share intent has
		// no "uri" and ends in finishImmediately.
		handleShareIntent(this, getIntent());

        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        // Lets the session show over the lock screen, dismiss the keyguard and keep the display on
        // while the window is visible.
        winParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(winParams);

		Intent intent = getIntent();
		// The defaults are ACTION_SWITCH_TO for the action and ACTION_RECEIVE for the mode, so an
		// intent with no extras looks like an outgoing switch and needs a "uri".
		actionType = intent.getIntExtra("action", 0);
		remoteUri = intent.getStringExtra("uri");
		shareMode = intent.getIntExtra(EXTRA_SHARE_MODE, 1);
        Log.info("VideoShareActivity: onCreate: mode=", shareMode, ", remoteUri=", remoteUri);


        // Only the end-call area, its separator and the speaker button are toggled here. ADD_VIDEO
        // and unknown modes keep the layout's own visibility.
        switch ( shareMode )
        {
            case ACTION_RETURN_TO:
            case ACTION_SWITCH_TO:
                findViewById(R.id.videofs_end_call_area).setVisibility( View.VISIBLE );
                findViewById(R.id.videofs_end_call_area_sep).setVisibility( View.VISIBLE );
                findViewById(R.id.videofs_speaker_button).setVisibility( View.VISIBLE );
                break;

            case ACTION_RECEIVE:
                findViewById(R.id.videofs_end_call_area).setVisibility( View.GONE );
                findViewById(R.id.videofs_end_call_area_sep).setVisibility( View.GONE );
                findViewById(R.id.videofs_speaker_button).setVisibility( View.GONE );
                break;
            case ACTION_ADD_VIDEO:
                break;



        }


		CallService call = null;

        // A missing or failing "videoshare" service leaves call null, which finishes the activity
        // just below.
        try{
            call = (CallService)OblafenController.getInstance().getService("videoshare");
		} catch (Exception e) {
            e.printStackTrace();
		}

		if(call == null) {
			finishImmediately = true;
		} else {
			// Resolves remoteUri for each action. SWITCH_TO needs it from the intent, RECEIVE and
			// ADD_VIDEO need an incoming state of 1 and take it from the service, and RETURN_TO
			// always takes it from the service. Any other action finishes.
			if(actionType == ACTION_SWITCH_TO) {
				if(remoteUri == null) {
					finishImmediately = true;
				}
			} else if(actionType == ACTION_RECEIVE) {
				if(call.getIncomingState() == 1) {
					remoteUri = call.getRemoteUri();
				} else {
					finishImmediately = true;
				}
			} else if(actionType == ACTION_ADD_VIDEO) {
				if(call.getIncomingState() == 1) {
					remoteUri = call.getRemoteUri();
				} else {
					finishImmediately = true;
				}
			} else if(actionType == ACTION_RETURN_TO) {
				remoteUri = call.getRemoteUri();
			} else {
				finishImmediately = true;
			}
		}

		if(finishImmediately) {
			Log.info("VideoShareActivity: onCreate: finish immediately");
			// Finishing here leaves callController and the views null. The other lifecycle methods
			// check callController or finishImmediately before using them.
			finish();
		} else {
            if(!(remoteUri == null)){
                try{
                    // Rebuilds the uri from its username only. If this throws, the un-normalised
                    // uri is kept and the stack trace is printed.
                    remoteUri = ContactHelper.formatToSipUri(new Uri(remoteUri).getUsername());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
			Log.info("VideoShareActivity: onCreate: remoteUri=", remoteUri, ", action=", actionType);
			// Stored once here. refreshRemoteInfo uses it to decide whether the switch-camera
			// button shows.
			frontCameraAvailable = CameraSwitcher.hasFrontCamera(CameraSwitcher.CAPABILITY_VIDEO_STREAM);

			//file share
			fileTransferController = new FileTransferController(remoteUri, new Handler(), this);
            // remoteContact must not be null here, because displayName is read from it a few lines
            // down.
            remoteContact = ContactHelper.getContactByAndroidUri(this.getContentResolver(), new Uri(remoteUri));
            
            

			// The handler's public fields are filled one by one here, and its handler field is set
			// only later in onStart, before any other call on it.
			callController = new VideoShareHandler();
			callController.activity = this;
			callController.callback = this;
			callController.contact = remoteContact;
			callController.remoteName = remoteContact.displayName;
			callController.call = OblafenController.getInstance().getVideoShareService();
			callController.twoWayRecordingView = findViewById(R.id.remote_recording_area);
			callController.oneWayRecordingView = findViewById(R.id.remote_recording_bar_area);

			VideoInSurfaceView videoInSurface = (VideoInSurfaceView) findViewById(R.id.videofs_video_in);
			// The main incoming view scales itself automatically, and the mini view is drawn on
			// top of the other surfaces.
			videoInSurface.setEnableAutoScale();
			VideoInSurfaceView miniVideoInSurface = (VideoInSurfaceView) findViewById(R.id.videofs_mini_video_in);
			miniVideoInSurface.setOnTop();
			VideoOutView videoOutSurface = (VideoOutView) findViewById(R.id.videofs_video_out);

			callController.setViews(videoInSurface, videoOutSurface, miniVideoInSurface);
			
			callController.miniViewContainer = findViewById(R.id.videofs_mini_video_overlay);

			callController.switchCameraButton = findViewById(R.id.videofs_switch_cam_button);
			callController.switchCameraButton.setOnClickListener(this);

			speakerButton = findViewById(R.id.videofs_speaker_button);
			speakerButton.setOnClickListener(this);

			addVideoButton = (ImageButton) findViewById(R.id.videofs_add_video_button);
			addVideoButton.setOnClickListener(this);

			findViewById(R.id.videofs_end_button).setOnClickListener(this);
			findViewById(R.id.videofs_remove_video_button).setOnClickListener(this);
			findViewById(R.id.videofs_send_file_button).setOnClickListener(this);
			findViewById(R.id.recording_area).setOnClickListener(this);

            this.imageShareBar = (LinearLayout)findViewById(R.id.videofs_image_share_bar);

			waitingAvatarView = (ImageView) findViewById(R.id.videofs_avatar_waiting);
			waitingTextView = (TextView) findViewById(R.id.videofs_text_waiting);
			terminateMessageView = (TextView) findViewById(R.id.videofs_text_terminate_msg);

			callController.incomingBar = findViewById(R.id.shutter_bg_image);
			callController.audioControls = findViewById(R.id.videofs_mini_video_overlay_cover);

			callController.qualityIcon = findViewById(R.id.videofs_network_issue_area);
			callController.qualityText = (TextView)findViewById(R.id.videofs_network_issue_text);

			// The waiting and termination views start hidden. updateWaitingView and showTerminated
			// show them later as the state changes.
			waitingTextView.setVisibility(View.GONE);
			waitingAvatarView.setVisibility(View.GONE);
			terminateMessageView.setVisibility(View.GONE);

			acquireWakeLock();
		}
	}

	/**
	 * Does nothing while a lock is held. Otherwise any stale, unheld lock is dropped first, so at
	 * most one wake lock object is referenced at a time. Errors are printed, not thrown.
	 */
	private void acquireWakeLock() {
		if(wakeLock == null || !wakeLock.isHeld()) {
			try {
				releaseWakeLock();
				wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshare");
				wakeLock.acquire();
				Log.info("VideoShareActivity: acquireWakeLock: wake lock acquired");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Safe to call repeatedly. A lock that is already null is skipped, and release errors are
	 * printed before the reference is cleared.
	 */
	private void releaseWakeLock() {
		if(wakeLock != null) {
			try {
				wakeLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.info("VideoShareActivity: releaseWakeLock: wake lock released");
			wakeLock = null;
		}
	}

	@Override
	public void onStart() {
		Log.info("VideoShareActivity: onStart");
		super.onStart();
		// Re-takes the user-activity count released by the previous onStop. The count taken at
		// launch covers the first start.
		if (userActivityStopped) {
			userActivityStopped = false;
			BeamApp.getInstance().startUserActivity(1);
		}

		try {
			if(callController != null) {
				// The handler is given the activity's handler on each start, before any call below
				// can post through it.
				callController.handler = this.handler;
				acquireWakeLock();

				// Pending invitations are checked only for SWITCH_TO, RETURN_TO and unknown
				// actions. The receive paths accept an invitation instead.
				if(actionType != ACTION_RECEIVE && actionType != ACTION_ADD_VIDEO) {
					callController.checkPendingInvitation();
				}
                callController.onStart();
				//initialize video
				if(actionType == ACTION_RECEIVE) {
					callController.prepareAcceptVideo();
				} else if(actionType == ACTION_ADD_VIDEO) {
					callController.prepareAcceptVideo();

					//wait 4 seconds before starting add video
					TaskScheduler scheduler = new TaskScheduler();
					// AddVideoTimerTask runs 4000 ms later on a new TaskScheduler, after
					// prepareAcceptVideo has started the incoming side.
					scheduler.schedule(new AddVideoTimerTask(this), 4*1000);
				} else if(actionType == ACTION_SWITCH_TO) {
					callController.startVideoShare(remoteUri);
				} else if(actionType == ACTION_RETURN_TO) {
					callController.prepareResumeVideo();
				}

			}

			// Paired with removeListener in onStop, so caps and state callbacks only arrive while
			// the activity is started.
			OblafenController.getInstance().getListener().addListener(this);

			if(fileTransferController != null) {
				fileTransferController.onStart();
			}

			// The previous speaker state must be read before it is forced on, or onStop would
			// restore "on".
			speakerWasOn = UIController.isSpeakerOn(this);
			UIController.setSpeaker(this, true);
			refreshSpeakerButton();

			// The orientation listener is only created on API level 9 and above, and it is locked
			// right away. onStop disables it and clears the reference.
			if(Build.VERSION.SDK_INT >= 9) {
				orientationListener = new VideoShareOrientationListener(this, this);
				orientationListener.enable();
				orientationListener.setLocked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during start finishes the session rather than leaving it half set up.
			finishImmediately();
		}
		Log.info("VideoShareActivity: onStart: done");
	}

	/**
	 * Does nothing when no handler exists. Otherwise the view animation is posted with the new
	 * size instead of running inside this callback.
	 */
	protected void onDisplaySizeChanged(int newWidth, int newHeight) {
		if(handler != null) {
			handler.post(new AnimateViewsTask(this, newWidth, newHeight));
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		
        // Skipped when onCreate finished early, because the file transfer controller and remoteUri
        // may be unset then.
        if(finishImmediately==false && callController!=null) {
            restoreFileTransfers();
        }
        
        // Runs even after an early finish. Failures there are caught inside refreshAvatar.
        refreshAvatar();
	}

    /**
     * Re-attaches ongoing image shares with this contact after a resume. Incoming pending ones go
     * through onIncomingFileTransfer so they open the accept dialog, and every other shareable
     * transfer gets a view from the controller.
     */
    private void restoreFileTransfers() {

        FileTransferService ft = OblafenController.getInstance().getFt2Service();

        String ongoingFts[] = ft.getOngoingFileTransferList();

        // A null list means nothing to restore, and an empty one skips the loop.
        if(ongoingFts!=null) {

            for(int i = 0; i < ongoingFts.length; i++) {

                FileTransferInfo info = ft.getFileTransferInfo(ongoingFts[i]);
                if(isShareable(info)) {

                    if(!info.isOutgoing && info.state==FileTransferInfo.STATE_PENDING) {
                        onIncomingFileTransfer(ongoingFts[i]);
                    } else {
                        fileTransferController.addFileTransfer(info);
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null info, for transfers the voice call handler owns, and for non-image
     * transfers, before remoteUri and state are checked.
     */
    private boolean isShareable(FileTransferInfo info){

        boolean isShareable = false;

        if(info != null && !VoiceCallHandler.getInstance().hasOngoingFileTransfer(info.ftId) && info.isImageShare) {

            // Shareable means all of: not an ongoing call transfer, an image share, the same
            // normalised remoteUri, and state 1, 2, 3 or 7.
            isShareable = remoteUri.equals(info.remoteUri) && (info.state == FileTransferInfo.STATE_ACTIVE
            || info.state == FileTransferInfo.STATE_PENDING
            || info.state == FileTransferInfo.STATE_QUEUED
            || info.state == FileTransferInfo.STATE_ACCEPTING);
        }

        return isShareable;
    }


	@Override
	public void onPause(){
		// The handler is told not to end the call on the coming stop, because pausing happens
		// before onStop.
		super.onPause();

		if(callController != null) {
			callController.disableEndCallOnStop();
		}
	}

	@Override
	public void finish() {
		// Gives back the launch's user-activity count whenever the activity finishes, including
		// early finishes from onCreate.
		BeamApp.getInstance().stopUserActivity(1);
		super.finish();
	}

	/**
	 * Undoes onStart in order: wake lock, user activity, orientation, listener, transfers, then
	 * the video session and speaker. It finishes the activity afterwards unless the handler's
	 * onStop returns false.
	 */
	@Override
	public void onStop() {
		Log.info("VideoShareActivity: onStop");

		boolean allowHeldAction = true;

		releaseWakeLock();
		BeamApp.getInstance().stopUserActivity(1);
		userActivityStopped = true;

		if(orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}

		OblafenController.getInstance().getListener().removeListener(this);

		if(fileTransferController != null) {
			fileTransferController.onStop();
		}

		if(callController != null) {
			// In receive mode the video is removed before the handler's own onStop runs.
			if(shareMode==ACTION_RECEIVE) {
				callController.onRemoveButtonClicked();
			}
			// With no handler the flag stays true, so a stopped activity that finished early is
			// finished again only if isFinishing() is false.
			allowHeldAction = callController.onStop();
		}

		//restore speaker state
		UIController.setSpeaker(this, speakerWasOn);

		// super.onStop comes before the finish check, so the activity is fully stopped before
		// finish is requested.
		super.onStop();

		if(allowHeldAction && !isFinishing()) {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.info("VideoShareActivity: onDestroy");

	}

	@Override
	public void showError(final String text) {
		UIController.postMessage(this, this.getString(R.string.dialog_error), text, true);
	}

	/**
	 * Maps end reason 2 to "cancelled", 1 to "no answer" and 3 to "video ended". Any other value
	 * gives an empty string, so the termination message shows blank.
	 */
	private String getEndReasonText(int endReason) {
		String text = "";
		if(endReason == 2) {
			text = getString(R.string.video_call_fullscreen_cancelled);
		} else if(endReason == 1) {
			text = getString(R.string.video_call_fullscreen_no_answer);
		} else if(endReason == 3) {
			text = getString(R.string.video_call_fullscreen_video_ended);
		}
		return text;
	}

	/**
	 * Rebuilds the controls for the current display mode and stream states. inState and outState
	 * use 2 for streaming and 1 (outgoing) for sent but not yet accepted. The security-camera
	 * block runs last so its name and avatar override what was set above.
	 */
	private void refreshRemoteInfo(int inState, int outState) {

		int direction = callController.getDisplayMode();
		Log.info("VideoShareActivity: refreshRemoteInfo: direction=", direction);

		// The add-video button appears only when video is incoming only. It is drawn at full alpha
		// during two-way streaming and at alpha 100 otherwise, and it is removed entirely when
		// caps lack 20 or the action is ADD_VIDEO.
		addVideoButton.setVisibility(callController.isIncomingOnly() ? View.VISIBLE : View.INVISIBLE);

		//if two way streaming ongoing enable add video button
		if(callController.isTwoWayStreaming()) {
			addVideoButton.setAlpha(255);
		} else {
			addVideoButton.setAlpha(100);
		}
		boolean hasVideoShareEnabled;

		// Service caps are reloaded on every refresh, so onServiceCapsUpdated can change the
		// button through this path.
		Uri beamUri = new Uri(remoteUri);
		ContactHelper.loadServiceCaps(beamUri);
		hasVideoShareEnabled = beamUri.hasServiceCap(20);

		if(!hasVideoShareEnabled) {
			addVideoButton.setVisibility(View.GONE);
		}
		
		if(actionType==ACTION_ADD_VIDEO){
		    addVideoButton.setVisibility(View.GONE);
		}

		Log.info("VideoShareActivity: refreshRemoteInfo: hasVideoShareEnabled=", hasVideoShareEnabled, ", remoteUri=", remoteUri, ", caps=", beamUri.serviceCaps);

        TextView tvVideoShareDescription = ((TextView)findViewById(R.id.videofs_session_description));
        Contact contact = this.remoteContact;
        Buddy buddy = ContactHelper.getBuddyForContact(contact);
		if(0 == direction) {

            tvVideoShareDescription.setVisibility(View.VISIBLE);
            findViewById(R.id.contact_row_name).setVisibility(View.VISIBLE);

            if(0 == direction) {
                tvVideoShareDescription.setText(getString(R.string.video_call_fullscreen_streaming_video_to));
            } else {
                tvVideoShareDescription.setText(getString(R.string.video_call_fullscreen_streaming_video_from));
            }
		}

        // The contact name falls back to the buddy and then to the "unknown" string. It is written
        // into both recording views before the state branches.
        String contactName = StyleHelper.resolveBuddyName(buddy, contact.displayName, getString(R.string.contact_unknown));
		boolean ui_show_recording_status = BeamApp.getConfig().showRecordingStatus;
        ((TextView)(callController.twoWayRecordingView).findViewById(R.id.remote_recording_name)).setText(contactName);
        ((TextView)(callController.oneWayRecordingView).findViewById(R.id.remote_recording_name)).setText(contactName);
        Log.debug("VideoShareActivity: refreshRemoteInfo: stateIn =",inState ," stateOut =", outState);
		// Branches are checked in order. For example, inState 2 with outState 1 fails the first
		// test and matches the second, showing "receiving from" with the recording area set by
		// config, while inState 0 with outState 1 reaches the "video sent" branch.
		if( 2 == inState && 2 == outState )
		{
		    Log.debug("VideoShareActivity: refreshRemoteInfo is receiving and sending video");
		    tvVideoShareDescription.setText(getString(R.string.video_call_fullscreen_receiving_from));
		    tvVideoShareDescription.setTextColor(getResources().getColor(R.color.video_share_sending));
		    ((TextView)findViewById(R.id.contact_row_name)).setText(contactName);
		    findViewById(R.id.recording_area).setVisibility(ui_show_recording_status ? View.VISIBLE : View.GONE);
		}
		else if( 2 == inState )
		{
		    Log.debug("VideoShareActivity: refreshRemoteInfo is receiving video");
		    tvVideoShareDescription.setText(getString(R.string.video_call_fullscreen_receiving_from));
		    tvVideoShareDescription.setTextColor(getResources().getColor(R.color.video_share_sending));
		    ((TextView)findViewById(R.id.contact_row_name)).setText(contactName);
		    findViewById(R.id.recording_area).setVisibility(ui_show_recording_status ? View.VISIBLE : View.GONE);
		}
		else if( 2 == outState )
		{
		    Log.debug("VideoShareActivity: refreshRemoteInfo is sending video");
            tvVideoShareDescription.setText(getString(R.string.video_call_fullscreen_streaming_to));
		    tvVideoShareDescription.setTextColor(getResources().getColor(R.color.video_share_sending));
            ((TextView)findViewById(R.id.contact_row_name)).setText(contactName);
            findViewById(R.id.recording_area).setVisibility(View.GONE);
		}
        else if( 1 == outState )
        {
            Log.debug("VideoShareActivity: refreshRemoteInfo hasn't been accept yet");
            tvVideoShareDescription.setText(getString(R.string.video_call_fullscreen_video_sent));
            tvVideoShareDescription.setTextColor(getResources().getColor(R.color.text));
            String sentText = getString(R.string.video_call_fullscreen_video_sent_2, contactName);
            ((TextView)findViewById(R.id.contact_row_name)).setText(sentText);
            findViewById(R.id.recording_area).setVisibility(View.GONE);
        }
		else
		{
	        findViewById(R.id.recording_area).setVisibility(View.GONE);
		}
		// The switch-camera button and its divider show only in display modes 0 and 2, and only
		// when a front camera supporting video streams was found in onCreate.
		if( frontCameraAvailable && (0 == direction || 2 == direction ) )   //if there are at least two cameras
        {
		    findViewById(R.id.videofs_switch_cam_button).setVisibility( View.VISIBLE );
            findViewById(R.id.videofs_switch_cam_line).setVisibility( View.VISIBLE );
        }
        else
		{
		    findViewById(R.id.videofs_switch_cam_button).setVisibility( View.GONE );
		    findViewById(R.id.videofs_switch_cam_line).setVisibility( View.GONE );
		}

        // The send-file button shows only in display mode 1. refreshSendFileState reads this
        // visibility to decide whether to refresh its enabled state.
        if(1 == direction) {
            findViewById(R.id.videofs_send_file_button).setVisibility( View.VISIBLE );
            findViewById(R.id.videofs_send_file_button_line).setVisibility( View.VISIBLE );
        } else {
            findViewById(R.id.videofs_send_file_button).setVisibility( View.GONE );
            findViewById(R.id.videofs_send_file_button_line).setVisibility( View.GONE );
        }

        if( BeamApp.getConfig().securityCameraMode )
		{
			((TextView)findViewById(R.id.contact_row_name)).setText("Home Security Camera");
			((ImageView)findViewById(R.id.avatar)).setImageResource(R.drawable.security_icon_security_cam);
			findViewById(R.id.videofs_mini_video_in_area).setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the avatar from the shared cache by contact uid. On a miss it builds one, with a
	 * bitmap or with the default resource and type 5, and stores it, so later calls skip the
	 * lookup. Any Throwable, such as a null contact, is printed and ignored.
	 */
	private void refreshAvatar() {
		try {
			ImageView avatarView = (ImageView)findViewById(R.id.avatar);

			if(avatarView != null) {
				AvatarWrapper avatar = BeamApp.getAvatarCache().getAvatar(this.remoteContact.uid);
				if(avatar == null) {
					int avatarType = 1;
					avatar = new AvatarWrapper();
					avatar.uid = this.remoteContact.uid;
					avatar.bitmap = UIController.getBuddyAvatar(this.remoteContact.presenceInfo, avatarType);
					if(avatar.bitmap == null) {
						avatar.resourceId = UIController.getDefaultAvatarId(avatarType);
						avatar.type = 5;
					}

					BeamApp.getAvatarCache().putAvatar(avatar);
				}

				if(avatar.bitmap == null) {
					avatarView.setImageResource(avatar.resourceId);
				} else {
					// Bounds are set to the bitmap's own size before it goes into the view.
					Drawable image = new BitmapDrawable(avatar.bitmap);
					image.setBounds(0, 0, avatar.bitmap.getWidth(), avatar.bitmap.getHeight());

					avatarView.setImageDrawable(image);
				}
			}
		} catch (Throwable ignored) {
			ignored.printStackTrace();
		}
	}

    @Override
    public void onServiceCapsUpdated(boolean bulk, Uri uri, int aServiceCaps) {

        // Refreshes on bulk updates, or when this remote uri's caps differ from the new value. The
        // refresh is posted through the handler instead of running inside the callback.
        if(bulk || (remoteUri.equals(uri.getUri()) && uri.serviceCaps!=aServiceCaps)) {
            handler.post(new NotifyStateTask(this));
        }
    }

	@Override
	public void onStateChanged(int callResult, int inState, int outState) {
		Log.info("VideoShareActivity: onRefreshCallState state = ", callResult);
		// Result 3 ends the session display. Every other result refreshes the controls, the
		// send-file state and the waiting view in that order, because refreshSendFileState reads
		// the visibility that refreshRemoteInfo has just set.
		if(callResult == 3) {
			showTerminated();
		} else {
			refreshRemoteInfo(inState, outState);

			refreshSendFileState();

			updateWaitingView(inState);
		}

		Log.info("VideoShareActivity: onRefreshCallState: done");
	}

	/**
	 * Shows "connecting" with the avatar while inState is 1, or while it is 2 and playback is not
	 * ready yet. Any other state hides both.
	 */
	private void updateWaitingView(int inState) {
		boolean showWaiting = true;

		//check waiting state
		if(inState == 1) {
			waitingTextView.setText(getString(R.string.video_call_fullscreen_connecting));
			waitingTextView.setVisibility(View.VISIBLE);
		} else if(inState == 2) {
			if(callController.isPlaybackReady()) {
				waitingTextView.setVisibility(View.GONE);
				showWaiting = false;
			} else {
				waitingTextView.setText(getString(R.string.video_call_fullscreen_connecting));
				waitingTextView.setVisibility(View.VISIBLE);
			}
		} else {
			waitingTextView.setVisibility(View.GONE);
			showWaiting = false;
		}

		//show or hide avatar
		if(showWaiting) {
			// Uses avatar type 2 here, unlike the type 1 used by refreshAvatar, and falls back to
			// the default id for that type.
			Bitmap avatar = UIController.getContactRecordAvatar(this.remoteContact, 2);

			if(avatar == null) {
				waitingAvatarView.setImageResource(UIController.getDefaultAvatarId(2));
			} else {
				waitingAvatarView.setImageBitmap(avatar);
			}

			waitingAvatarView.setVisibility(View.VISIBLE);
		} else {
			waitingAvatarView.setVisibility(View.GONE);
		}
	}

	private void showTerminated(){
		// Runs only once per activity, because callEnded latches. Later state results of 3 are
		// ignored.
		if(!callEnded){
			callEnded = true;
			this.callController.incomingBar.setVisibility(View.VISIBLE);
			waitingAvatarView.setVisibility(View.GONE);
			waitingTextView.setVisibility(View.GONE);
			addVideoButton.setVisibility(View.INVISIBLE);

			this.callController.qualityIcon.setVisibility(View.INVISIBLE);
			this.callController.qualityText.setVisibility(View.INVISIBLE);

            // Each control and its label are disabled together so the row looks disabled as a
            // whole.
            ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_speaker_button), false);
            ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_speaker_text), false);
            ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_switch_cam_button), false);
            ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_switch_cam_text), false);
            ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_remove_video_button), false);
            ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_remove_video_text), false);
            ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_send_file_button), false);
            ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_send_file_text), false);

			setCloseLabel(getString(R.string.video_call_fullscreen_close));
			terminateMessageView.setVisibility(View.VISIBLE);
			terminateMessageView.setText(getEndReasonText(callController.getEndReason()));

			//schedule auto-finish
			this.handler.postDelayed(new AutoFinishTask(this), 2*1000);
		}

	}

	private void setCloseLabel(String string) {
	}

	/**
	 * The user input event handler for button pressing.
	 *
	 * @param v
	 *            The View instance
	 *
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		Log.debug("VideoShareActivity: onClick: ");
		if (id == R.id.videofs_end_button) {
			if(callEnded) {
				finish();
			}else{
				
				// Only RETURN_TO mode passes (false, true). All other modes pass (true, false).
				if (shareMode == ACTION_RETURN_TO)
				{
				   callController.endVideoShare(false, true);   
				}else{
				   callController.endVideoShare(true, false);
				}
			} 
		} else if (id == R.id.videofs_remove_video_button) { 
			if(callEnded) {
				Log.debug("VideoShareActivity: onClick: videofs_remove_video_button 1");
				finish();
			}
			else {
				Log.debug("VideoShareActivity: onClick: mode=", shareMode);
				// Receive mode ends the share outright. Other modes ask the handler to remove the
				// video.
				if(shareMode == ACTION_RECEIVE) {
					callController.endVideoShare(true, false);
				} else {
					callController.onRemoveButtonClicked();
				}
			}
		} else if (id == R.id.videofs_switch_cam_button) {
			callController.switchCamera();
		} else if (id == R.id.videofs_add_video_button) {
			addVideo();
		} else if(id == R.id.videofs_send_file_button) {
			sendFile();
		} else if (id == R.id.videofs_speaker_button) {
			UIController.toggleSpeaker(this);
			refreshSpeakerButton();
		} else if(id == R.id.recording_area) {
			// The recording area toggles, using the handler's recording state rather than a local
			// flag.
			if(callController.isRecording()) {
				stopRecording();
			} else {
				startRecording();
			}
		}
	}

	private void sendFile() {
		// Suspends the video before opening the picker. The cancel listener is given to the dialog
		// so a cancelled pick can go back to the video.
		if(UIController.isStorageAvailable()) {
			//pause video share, show send dialog
			callController.suspendVideo();
			VideoShareCancelListener cancelListener = new VideoShareCancelListener(this);
			BeamDialog.showImageSharePicker(this, remoteUri, cancelListener);
		} else {
			BeamDialog.showSdcardMissingDialog(this);
		}
	}

	private void startRecording() {
		Log.debug("VideoShareActivity: startRecording: ");
		// A fresh unique path is made for each recording, and it is kept for the copy step in
		// stopRecording.
		this.recordingPath = buildRecordingPath();

		callController.startRecording(this.recordingPath);

		ImageView recordingImg = (ImageView)this.findViewById(R.id.record_img);
		recordingImg.setBackgroundResource(R.drawable.video_share_recording);
		((AnimationDrawable)recordingImg.getBackground()).start();
	}

	private void stopRecording() {
		Log.debug("VideoShareActivity: stopRecording: ");
		callController.stopRecording();

		ImageView recordingImg = (ImageView)this.findViewById(R.id.record_img);
		recordingImg.setBackgroundResource(R.drawable.video_share_no_rec);

		// Unlike the add-video timer, this uses the shared scheduler instance. The copy starts 100
		// ms after stopRecording returns.
		TaskScheduler ts = TaskScheduler.getInstance();
		ts.schedule(new VideoCopyTask(this, this.recordingPath), 100);
	}

	private String buildRecordingPath() {
		String recordingDirectory = this.getPortal().getTag();
		// The unique name is appended straight to the tag string, so the tag must supply any
		// trailing separator.
		return recordingDirectory + UIController.uniqueFileName(recordingDirectory, "video_share_record.3gp");
	}

	private void refreshSpeakerButton() {
		boolean isSpeakerOn = UIController.isSpeakerOn(this);
		speakerButton.setSelected(isSpeakerOn);
	}

	/**
	 * Starting a share to the same uri only happens during two-way streaming. Otherwise a toast
	 * says sending is disabled.
	 */
	final void addVideo() {
		if(callController.isTwoWayStreaming()) {
			callController.startVideoShare(this.remoteUri);
		} else {
			BeamDialog.showSendingVideoShareDisabledToast(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        // Back is consumed on both key down and key up, so the session can only be left
	        // through its own buttons or by being stopped.
	        case KeyEvent.KEYCODE_BACK:
	            return true;
	        
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
	
	/**
	 * Enable or disable 'Send photo' button
	 */
	private void refreshSendFileState() {
		// Skipped while the button is hidden. When it is visible, it is enabled only if caps
		// include 8 and no outgoing transfer is pending.
		final int visibility = findViewById(R.id.videofs_send_file_button).getVisibility();
		if(visibility == View.VISIBLE) {
			Uri beamUri = new Uri(remoteUri);
			ContactHelper.loadServiceCaps(beamUri);
			boolean hasCapability = beamUri.hasServiceCap(8);

			boolean isTransferring = fileTransferController.hasPendingOutgoingTransfer();

			Log.info("VideoShareActivity: refreshSendFileState: isSending=", isTransferring, ", hasSharedCapability=", hasCapability);
			boolean enabled = !isTransferring && hasCapability;
			
			ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_send_file_button), enabled);
			ViewUtils.setViewEnabledState(this, this.findViewById(R.id.videofs_send_file_text), enabled);
		}
	}

	@Override
	public FileTransferView makeNewFileTransferView(FileTransferInfo info) {
		// Called by the FileTransferController for each transfer it shows. The bar is added to the
		// image share strip and returned so the controller can later remove it.
		Log.info("VideoShareActivity: makeNewFileTransferView: ftId=", info.ftId, ", imageShareContainer=", this.imageShareBar);

		//update image sharing state
		refreshSendFileState();

		FileTransferViewBar bar = new FileTransferViewBar(this, fileTransferController, info);
		// The bar does not open its dialog on its own, and any dialog it shows is sized 500 by
		// 400.
		bar.setAutoOpen(false);
		bar.setDialogSize(500, 400);
		this.imageShareBar.addView(bar.getView());
		return bar;
	}

	@Override
	public void removeFileTransferView(FileTransferView view, String ftId) {
		//update image sharing state
		refreshSendFileState();

		// The send-file state is refreshed before the bar's view is taken out of the strip.
		this.imageShareBar.removeView(view.getView());
	}

	@Override
	public void onFileTransferComplete(String ftId, boolean success, int errorCode) {
	}

	@Override
	public void onFileTransferProgress(String ftId, double progress) {
	}

	@Override
	public void onFileTransferStateChanged(String ftId) {
	}

	@Override
	public void onIncomingFileTransfer(String ftId) {

        // The id is recorded before the image-share check, so repeat events for a non-image
        // transfer are also ignored.
        if(handledTransferIds.contains(ftId)) {
            Log.info("VideoShareActivity: onIncomingFileTransfer: ignore event");
        } else {
            handledTransferIds.add(ftId);

            FileTransferService ftManager = OblafenController.getInstance().getFt2Service();
            FileTransferInfo info = ftManager.getFileTransferInfo(ftId);
            // Only image shares lead to a dialog. It is posted through the handler as a
            // FileTransferTask, which reaches showImageShareDialog.
            if(info.isImageShare) {
                handler.post(new FileTransferTask(this, ftManager, info));
            }
        }
	}

	@Override
	public void onLocationShareReceived(LocationShareInfo info) {
	}

	@Override
	public void onLocationPullReceived(String from, String ftId) {

	}

	/**
	 * Tells the theme wrapper to use a full-screen window.
	 */
	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.FULLSCREEN;
	}

	@Override
	public void onFileTransferFailed(String ftId) {
		//Not used
	}

	/**
	 * Saves into the portal tag directory under a unique version of the sender's base file name.
	 * If the disk space check fails, it shows an error naming the contact instead of the accept
	 * dialog.
	 */
	void showImageShareDialog(FileTransferService ftManager, FileTransferInfo info) {
		String chatDir = this.getPortal().getTag();
		String fileName = new File(String.valueOf(info.filename)).getName();
		String filePath = chatDir + UIController.uniqueFileName(chatDir, fileName);

		//check disk space
		if(ftManager.checkDiskSpace(info.ftId, filePath)) {			
			BeamDialog.showImageShareIncomingDialog(
					this,
					fileTransferController,
					info,
					this.remoteContact,
					filePath);
		} else {			
			// The format string takes the contact's display name as its one argument.
			String errorText = String.format(getString(R.string.beamdialog_image_share_error_no_disk_space), this.remoteContact.displayName);
			UIController.showMessage(getString(R.string.dialog_error), errorText);
		}
	}



    @Override
    public int getDefaultMode() {
        // Reports mode 2 as this activity's default.
        return 2;
    }
}
