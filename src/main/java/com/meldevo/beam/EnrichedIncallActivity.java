/*
 * Shows a narrow in-call menu, 50 dp wide and pinned to the top right of the screen, that lets the
 * user start or join video, sketch, map, image, file and game sessions with the remote party of
 * the current voice call. show() launches it with a network mode. onCreate and onNewIntent read
 * that mode, fetch the foreground call from VoiceCallHandler and refresh the button icons, and
 * they finish when told to end or when a PS-mode call is missing. Listeners registered in onStart
 * and removed in onStop close the menu when the tracked call terminates. The menu opens and closes
 * through toggleMenu, whose menuVisible flag the click paths share.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;

import oblafen.Uri;
import oblafen.callsharing.CallSharingService;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.session.SessionInfo;
import oblafen.session.SessionService;
import oblafen.session.SessionServiceListener;

public class EnrichedIncallActivity extends Activity implements OnClickListener, MMtelSessionListener {

	private static final String LOG_TAG = EnrichedIncallActivity.class.getSimpleName();
	
	/**
	 * The three flags keep the menu out of the recents list and drop it from the back stack once
	 * the user leaves it. SINGLE_TOP routes a second show() to onNewIntent of the running instance
	 * instead of stacking a new one.
	 */
	private static void addLaunchFlags(final Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); // Do not display the call activities in the recent list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
	
	/**
	 * The mode travels as a serializable extra under the same key that readCallMode reads back.
	 */
	public static void show(final Context context, final NetworkMode mode) {
	    Log.log(LOG_TAG, " show: mode = ", mode);
        Intent intent = new Intent(context, EnrichedIncallActivity.class);
        intent.putExtra("com.meldevo.beam.EXTRA_MODE", mode);
        addLaunchFlags(intent);
        context.startActivity(intent);
	}
	
	/**
	 * Network mode of the call; readCallMode sets it to MODE_PS when the intent carries none.
	 */
	private NetworkMode mode = null;
	
	View plusSide;
	View menuArea;
	private TextView sketchMapBtn;
    private TextView sketchSharedBtn;
    private TextView gameSharedBtn;
    private TextView fileShareBtn;
    private TextView sketchImageBtn;
    private View extendBtn;
    /**
     * Foreground voice session captured by initSession; it may be null, so the sketch clicks check
     * it before starting an outgoing session, and onSessionStateChanged compares its id to learn
     * when this call ends.
     */
    private MMtelSession currentCall;
    private View overlayAddVideoArea;
    Handler handler;
    /**
     * True while the expanded menu is meant to be shown; toggleMenu flips it before animating, so
     * it holds the target state even while an animation is still running.
     */
    private boolean menuVisible = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            // An IncallException here means the intent asked the menu to end, so the activity
            // finishes before any window or view setup.
            readCallMode(intent);
        } catch (IncallException e) {
            Log.log(LOG_TAG, " onCreate: IncallException finish activity");
            finish();
            return;
        }
        
        Log.log(LOG_TAG, " onCreate: mMode = ", mode);
        // NOT_TOUCH_MODAL lets touches outside this small window reach the call screen behind it,
        // the keyguard flags let the menu appear over a locked screen, and clearing DIM_BEHIND
        // keeps the call screen undimmed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        // The 50 dp width is converted to pixels for the current screen density, and the gravity
        // pins the window to the top right.
        params.width = TimeFormatter.dpToPx(this, 50.0F);
        getWindow().setAttributes(params);
        
        setContentView(R.layout.enriched_call_menu);

        initViews();
        initSession();
        
        // In PS mode the menu has no voice session to attach features to, so it closes; in other
        // modes it keeps running without a call.
        if (currentCall == null && mode == NetworkMode.MODE_PS) {
            Log.log(LOG_TAG, " onCreate: finish activity");
            finish();
            return;
        }
        
        overlayAddVideoArea = findViewById(R.id.overlay_add_video_area);
        overlayAddVideoArea.setOnClickListener(this);
        
        // Menu state
        menuArea.setVisibility(View.GONE);
        plusSide.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.log(LOG_TAG, " onNewIntent: intent = ", intent);
        // setIntent makes getIntent return this newest intent rather than the one that first
        // created the activity.
        setIntent(intent);
        try {
            readCallMode(intent);
            // Re-reading the foreground session refreshes currentCall and the ongoing-session
            // marks; an end request in the intent skips this and finishes instead.
            initSession();
        } catch (IncallException e) {
            Log.log(LOG_TAG, " onNewIntent: finish activity");
            finish();
            return;
        }
    }

    private void readCallMode(Intent intent) throws IncallException {
        NetworkMode mode = (NetworkMode) intent.getSerializableExtra("com.meldevo.beam.EXTRA_MODE");
        
        // A missing mode extra defaults to MODE_PS, which makes onCreate finish when no foreground
        // call exists.
        this.mode = (mode == null) ? NetworkMode.MODE_PS : mode;
        
        boolean finish = intent.getBooleanExtra("com.meldevo.beam.EXTRA_END", false);
        
        // The end request is reported by exception so that onCreate and onNewIntent share one
        // finish path.
        if(finish){
            throw new IncallException(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        Log.log(LOG_TAG, " onStart:");
        
        try {
            // Registration here is paired with removal in onStop, so callbacks only arrive between
            // start and stop; failures are printed and the menu keeps running without the
            // listeners.
            VoiceCallHandler.getInstance().addSessionListener((MMtelSessionListener) this);
            OblafenController.getInstance().getSessionService().addSessionServiceListener(sessionListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        Log.log(LOG_TAG, " onResume:");
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        Log.log(LOG_TAG, " onPause:");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        Log.log(LOG_TAG, " onStop:");
        
        try {
            VoiceCallHandler.getInstance().removeSessionListener(this);
            OblafenController.getInstance().getSessionService().removeSessionServiceListener(sessionListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.log(LOG_TAG, " onDestroy:");
    }
    
    private void initViews() {
        Log.log(LOG_TAG, " inflateViews:");
        sketchMapBtn = (TextView) findViewById(R.id.sketch_map_btn);
        sketchMapBtn.setOnClickListener(this);
        sketchSharedBtn = (TextView) findViewById(R.id.sketch_shared_btn);
        sketchSharedBtn.setOnClickListener(this);
        gameSharedBtn = (TextView) findViewById(R.id.game_shared_btn);
        gameSharedBtn.setOnClickListener(this);
        
        // When game sharing is disabled in the app config, both the game button and its separator
        // are hidden, so no stray divider remains.
        if(!BeamApp.getConfig().gameSharingEnabled) {
            findViewById(R.id.sep_file_game).setVisibility(View.GONE);
            gameSharedBtn.setVisibility(View.GONE);
        }
        
        fileShareBtn = (TextView) findViewById(R.id.file_share_btn);
        fileShareBtn.setOnClickListener(this);
        sketchImageBtn = (TextView) findViewById(R.id.sketch_image_btn);
        sketchImageBtn.setOnClickListener(this);
        
        extendBtn = findViewById(R.id.extend_btn);
        extendBtn.setOnClickListener(this);
        menuArea = findViewById(R.id.menu_area);
        // The shadow area inside the open menu shares extend_btn's click handling, so tapping it
        // collapses the menu.
        menuArea.findViewById(R.id.shadow_area).setOnClickListener(this);
        plusSide = findViewById(R.id.plus_side);
    }
    
	private void initSession() {
	    // A new Handler is bound to the looper of the calling thread, and scheduleHide posts to
	    // it, so scheduleHide needs initSession to have run first.
	    handler = new Handler();
        currentCall = VoiceCallHandler.getInstance().getForegroundSession();
        updateButtonIcons();
    }
	
	final void updateButtonIcons() {
        String feature = "application/vnd.summit.sketch.share";
        // Each feature tag is looked up among the ongoing sessions with the foreground call's
        // remote party; a non-empty id means a session of that kind is already running.
        boolean isOngoingSketchSharedSession = !TextUtils.isEmpty(findOngoingSessionId(feature));
        feature = "application/vnd.summit.sketch.map";
        String sketchMapSessionId = findOngoingSessionId(feature);
        feature = "application/vnd.summit.sketch.image";
        String sketchImageSessionId = findOngoingSessionId(feature);
        
        Log.log(LOG_TAG, " displayInfos: isOngoingSketchSharedSession = ", isOngoingSketchSharedSession, 
                ", sketchMapSessionId = ", !TextUtils.isEmpty(sketchMapSessionId),
                ", sketchImageSessionId = ", !TextUtils.isEmpty(sketchImageSessionId));

        // Sketch shared
        final int ONGOING_DRAWABLE = R.drawable.icon_still_active;
        // A right-hand drawable marks a running session and 0 means none. With only a map session
        // running, just the map button shows the still-active icon.
        int drawableRight = (isOngoingSketchSharedSession) ? ONGOING_DRAWABLE : 0;
        sketchSharedBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_whiteboard, 0, drawableRight, 0);
        
        // Sketch map
        drawableRight = (!TextUtils.isEmpty(sketchMapSessionId)) ? ONGOING_DRAWABLE : 0;
        sketchMapBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location_enriched, 0, drawableRight, 0);
        
        // Sketch image
        drawableRight = (TextUtils.isEmpty(sketchImageSessionId)) ? 0 : ONGOING_DRAWABLE;
        sketchImageBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_slideshow, 0, drawableRight, 0);
    }

    private void startVideoCall() {
        try {
            String remoteUri = currentCall.getRemoteURI();
            // Hands the call's remote URI to the video screen; if currentCall is null the lookup
            // throws, the exception is only printed, and nothing opens.
            VideoCallActivity.showAndResume(this, remoteUri, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.log(LOG_TAG, " onClick: id = ", id);

        // extend_btn and shadow_area both toggle, so one tap opens a collapsed menu and the next
        // collapses it.
        switch (id) {
        case R.id.extend_btn:
        case R.id.shadow_area:
            toggleMenu();
            break;
        case R.id.overlay_add_video_area:
            startVideoCall();
            break;
        case R.id.sketch_shared_btn: {
                final String feature = "application/vnd.summit.sketch.share";
                String sessionId = findOngoingSessionId(feature);
                // Joins the matching running session if there is one, otherwise starts an outgoing
                // one to the call's remote party; with neither a session nor a call nothing opens,
                // but the menu still collapses. The map and image cases below follow the same
                // pattern.
                if(!TextUtils.isEmpty(sessionId)) {
                    SketchSharedActivity.start(this, sessionId);
                } else if (currentCall != null) {
                    SketchSharedOutgoingActivity.start(this, currentCall.getRemoteURI());
                }
                hideMenuIfVisible();
            }
            break;
        case R.id.sketch_map_btn: {
                final String feature = "application/vnd.summit.sketch.map";
                String sessionId = findOngoingSessionId(feature);
                if(!TextUtils.isEmpty(sessionId)) {
                    SketchMapActivity.start(this, sessionId);
                } else if (currentCall != null) {
                    SketchMapOutgoingActivity.start(this, currentCall.getRemoteURI());
                }
                hideMenuIfVisible();
            }
            break;
        case R.id.sketch_image_btn: {
                final String feature = "application/vnd.summit.sketch.image";
                String sessionId = findOngoingSessionId(feature);
                if(!TextUtils.isEmpty(sessionId)) {
                    SketchImageActivity.start(this, sessionId);
                } else if (currentCall != null) {
                    SketchImageOutgoingActivity.start(this, currentCall.getRemoteURI());
                }
                hideMenuIfVisible();
            }
            break;
        case R.id.file_share_btn:
            try {
                // A null currentCall makes this throw; the exception is printed and the menu still
                // collapses.
                ChatActivity.startChatEnriched(this, new Uri(currentCall.getRemoteURI()), -1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            hideMenuIfVisible();
            break;
        case R.id.game_shared_btn:
            {
                final String feature = "application/gltron";
                // Without a call there is nobody to invite, so the click is ignored and the menu
                // stays as it is.
                if (currentCall == null) {
                    break;
                }
                
                // The remote URI is reduced to its user part and formatted again as a phone-number
                // URI, which becomes the only participant.
                String ownerPhoneNumber = OblafenController.getOblafenClient().formatUriFromPhoneNumber(
                        new Uri(currentCall.getRemoteURI()).getUsername());
                String mySelfUri = OblafenController.getInstance().getLocalUserUri();
                Bundle bundle = new Bundle();
                bundle.putString("featureTag", feature);
                bundle.putString("initiator", mySelfUri);
                String[] participants = new String[]{ownerPhoneNumber};
                bundle.putStringArray("participants", participants);
                SessionService sessionService = OblafenController.getInstance().getSessionService();
                Log.log(LOG_TAG, " onClick: game_shared_btn: mySelfUri: ", mySelfUri, " participants: ", currentCall.getRemoteURI(), " sessionService: ", sessionService.getMySelfUri());
                // Session creation is requested by broadcast; its type is the game feature tag,
                // and its Bundle extra carries the feature tag, the initiator and the
                // participants.
                Intent intent = new Intent();
                intent.setAction("com.oblafen.service.session.CREATE");
                intent.setType(feature);
                intent.putExtra("Bundle", bundle);
                sendBroadcast(intent);
            }
            break;
        }
    }

    private String findOngoingSessionId(String subProtocol) {
        String result = null;
        try {
            // Matching uses the telephony service's foreground call, not currentCall, so the
            // result follows whichever call is in front when this runs.
            final MMtelSession foregroundCall = OblafenController.getInstance().getTelephonyService().getForegroundCall();
            if(foregroundCall == null) {
                return result;
            }
            final String remoteUri = foregroundCall.getRemoteURI();
            
            String[] sessionIds =  OblafenController.getInstance().getSessionService().getOngoingSession();
            Log.log(LOG_TAG, " getOngoingSessionId: sessionIds = ", (sessionIds == null) ? null : TextUtils.join(", ", sessionIds));
            // The first session that involves the remote party and carries the wanted tag wins.
            // For example, take ids a and b: a has the party as originator but the map tag, and b
            // lists the party as a participant with the share tag. A share lookup returns b.
            for(String sessionId : sessionIds) {
                SessionInfo sessionInfo = OblafenController.getInstance().getSessionService().getSessionInfo(sessionId);
                
                boolean ok = (sessionInfo != null);
                
                if(ok) {
                    // The originator must match exactly, while the participant fallback below
                    // ignores case.
                    ok = sessionInfo.originatorUri.equals(remoteUri);
                }
                
                if(!ok && sessionInfo != null) {
                    for(String participant : sessionInfo.participants) {
                        if(participant.equalsIgnoreCase(remoteUri)) {
                            ok = true;
                            break;
                        }
                    }
                }
                
                // ok is already false for a missing SessionInfo, so the short-circuit keeps
                // featureTag from being read on null.
                ok = ok && (sessionInfo.featureTag.equals(subProtocol));
                if(ok) {
                    result = sessionId;
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.log(LOG_TAG, " onActivityResult: requestCode = ", requestCode,
                ", resultCode = ", resultCode,
                ", data = ", data);

        switch (requestCode) {
        // Codes 2 and 4 both read the chosen path from the result and send it over call sharing;
        // they differ only in MIME type.
        case 2:   // sendVideo from gallery
            if (resultCode == Activity.RESULT_OK) {
                String uriString = data.getStringExtra("com.meldevo.client.EXTRA_PATH");
                sendLiveMedia(uriString, "video/*");
            }
            break;
        case 4:    // send any file
            if (resultCode == Activity.RESULT_OK) {
                String uriString = data.getStringExtra("com.meldevo.client.EXTRA_PATH");
                sendLiveMedia(uriString, "*/*");
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
        // The menu is toggled after every result, including cancelled ones and codes handed to the
        // superclass.
        toggleMenu();
    }
    
    private void sendLiveMedia(String uriString, String mimeType) {
        try {
            String remoteUri = currentCall.getRemoteURI();
            // The sharing service addresses the peer by the user part of the remote URI.
            String phoneNumber = new Uri(remoteUri).getUsername();
            CallSharingService sharingService = (CallSharingService) OblafenController.getInstance().getService("callplus");
            sharingService.sendLiveMedia(phoneNumber, uriString , mimeType);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionStateChanged(MMtelSession session, int newState) {
        Log.log(LOG_TAG, " onSessionStateChanged: newState = ", newState);
        // Sessions are matched by id, so a state change on another call never closes this menu;
        // only termination of the tracked call finishes it.
        boolean isCurrent = (currentCall != null && session != null && session.getSessionId().equals(currentCall.getSessionId()));
        if(isCurrent && newState == MMtelSession.STATE_TERMINATED) {
            Log.log(LOG_TAG, " onSessionStateChanged: finish activity");
            finish();
        }
    }
    
    @Override
    public void onVideoOffered(MMtelSession session, int callType) {
    }

    @Override
    public void onVideoAccepted(MMtelSession session) {
    }

    @Override
    public void onVideoRejected(MMtelSession session) {
    }

    @Override
    public void onVideoRemoved(MMtelSession session, int callStatus) {
    }

    @Override
    public void onCallPropertiesChanged() {
    }

    @Override
    public void onCallHealthChanged(MMtelSession session, int callHealth) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the overlay cannot be dismissed with back.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void hideMenuIfVisible() {
        // toggleMenu only flips state, so calling it unconditionally after an action would open a
        // closed menu.
        if(menuVisible) {
            toggleMenu();
        }
    }
    
    private void toggleMenu() {
        menuVisible = ! menuVisible;
        Log.log(LOG_TAG, " toggle: mIsVisible = ", menuVisible);

        if (menuVisible) {
            // Opening fades the plus side out first, and the expand listener is handed the
            // slide-in animation for the menu.
            Animation slideRightCenter = AnimationUtils.loadAnimation(this, R.anim.slide_right_center);
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            fadeOut.setAnimationListener(new ExpandAnimationListener(this, slideRightCenter));
            
            plusSide.startAnimation(fadeOut);
        } else {
            // Closing slides the menu out first, and the collapse listener is handed the fade-in
            // animation for the plus side.
            Animation slideCenterRight = AnimationUtils.loadAnimation(this, R.anim.slide_center_right);
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
            slideCenterRight.setAnimationListener(new CollapseAnimationListener(this, fadeIn));
            
            menuArea.startAnimation(slideCenterRight);
        }
    }
    
    /**
     * Created with the activity and registered in onStart, so the same instance can be removed in
     * onStop.
     */
    private final SessionServiceListener sessionListener = new SessionStateListener(this);
        
    
    Runnable hideMenuTask = null; 
    
    final void scheduleHide() {
        // A non-null task blocks a second post, so repeated calls while one is pending still
        // schedule only a single run after 1000 ms.
        if(hideMenuTask == null) {
            hideMenuTask = new ClearCallRunnable(this);
            handler.postDelayed(hideMenuTask, 1000);
        }
    }
}
