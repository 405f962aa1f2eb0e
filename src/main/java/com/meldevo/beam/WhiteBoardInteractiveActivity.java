/*
 * Interactive whiteboard shared with one remote party over a session of type
 * application/vnd.summit.whiteboard. Action 1 (start) creates an outgoing session to the given
 * URI. Action 2 (startWithSession) accepts an incoming session whose id comes with the intent.
 * Each received message is either a background bitmap or a JSON object, and onSessionDataReceived
 * replays it on board layer 1. Session callbacks are filtered by sessionId. The first state 3
 * shows the connected look and, for outgoing sessions, schedules InteractiveUiThreadRunnable. The
 * activity registers as a session listener in onCreate and onStart, and in onDestroy unregisters,
 * leaves the session and ends any video call.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.meldevo.beam.views.SlidingUpPanelLayout;
import com.meldevo.beam.views.WhiteBoardView;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.session.SessionService;
import oblafen.session.SessionServiceListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhiteBoardInteractiveActivity extends OblafenFragmentActivity implements 
	View.OnClickListener, SessionServiceListener {

	WhiteBoardView whiteBoardView;
	WhiteboardMenuFragment panelFragment;
	private final int mode = 1;
	SlidingUpPanelLayout slidingPanel;

	private static final String TAG = WhiteBoardInteractiveActivity.class.getSimpleName();
	WhiteBoardController controller;
	private final WhiteboardCallback sessionListener = new WhiteBoardInteractiveListener(this);

	/**
	 * Intent extra keys. ACTION holds 1 for an outgoing session and 2 for accepting an incoming
	 * one.
	 */
	private static String ACTION_KEY = "ACTION";
	private static String EXTRA_URI_KEY = "EXTRA_URI";
	private static String SESSION_ID_KEY = "SESSION_ID";
	private int action;
	/**
	 * Bundle key that marks the menu fragment as running in the shared mode.
	 */
	public static String INTERACTIVE_FLAG = "WHITEBOARDINTERACTIF";

	private SessionService sessionService;
	String remoteUri;
	String sessionId;
	Contact contact;
	/**
	 * Counts received messages handled without an exception. It is only logged.
	 */
	private int dataCount = 0;
	/**
	 * True until the session first reaches state 3, so the connected setup runs once.
	 */
	private boolean waitingForDevice = true;


	/**
	 * Action 1: setupSession will create a new session to uri.
	 */
	public static void start(final Activity activity, final String uri) {

		final Intent i;

		i = new Intent(activity, WhiteBoardInteractiveActivity.class);

		i.putExtra(EXTRA_URI_KEY, uri);
		i.putExtra(ACTION_KEY, 1);

		activity.startActivity(i);
	}
	
	/**
	 * Action 2: the session was already offered to this device, and setupSession accepts
	 * sessionServiceId.
	 */
	public static void startWithSession(final Activity activity, 
			final String sessionServiceId, 
			final String remoteUri) {

		final Intent i;

		i = new Intent(activity, WhiteBoardInteractiveActivity.class);

		i.putExtra(ACTION_KEY, 2);
		i.putExtra(EXTRA_URI_KEY, remoteUri);
		i.putExtra(SESSION_ID_KEY, sessionServiceId);

		activity.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.whiteboard_interactif_extension);

		findViewById(R.id.whiteboard_cancel_button).setOnClickListener(this);

		final Bundle extras = getIntent().getExtras();
		// getExtras gives null when the intent carries no extras, so this screen must be opened
		// through start or startWithSession.
		this.action = extras.getInt(ACTION_KEY);
		this.remoteUri = extras.getString(EXTRA_URI_KEY);

		// Action 2 accepts an incoming session whose id comes with the intent
		if( action == 2 ) {

			this.sessionId = extras.getString(SESSION_ID_KEY);
		} 

		Log.logIntent(getIntent());

		Log.logDebug("WhiteBoardActivity: onCreate: action=", this.action,
				", sessionServiceId=", this.sessionId,
				", remoteUris=", this.remoteUri);
		
		whiteBoardView = (WhiteBoardView) findViewById(R.id.whiteboard);
		whiteBoardView.setFitToSquare();
		// The board starts with touch off. Layer 1 is added here because every remote stroke,
		// colour and undo below targets it.
		whiteBoardView.setTouchEnabled(false);
		whiteBoardView.addLayer(1);

		// The session set up below may change state before onStart runs.
		OblafenController.getInstance().getListener().addSessionListener(this);
		setupSession();

		final boolean videoSupported = 
				TimeFormatter.isVideoCallEnabled()			&& 
				TimeFormatter.isVideoUpgradeAllowed( new Uri(remoteUri) );
		
		if ( videoSupported ) {

			findViewById(R.id.video_btn).setVisibility(View.VISIBLE);
			
			final View rootView = findViewById(android.R.id.content);
			// The handler is made with the root view. onDestroy reaches it again through
			// HDVideoCallHandler.getInstance() to end and release the call.
			new HDVideoCallHandler(getApplicationContext(), this.remoteUri, rootView);
			
		} else {

			findViewById(R.id.video_btn).setVisibility(View.GONE);
		}
		
		final Bundle bundle = new Bundle();
		bundle.putBoolean(INTERACTIVE_FLAG, true);
		// Unlike WhiteBoardActivity, which calls newInstance() with no arguments, this passes
		// INTERACTIVE_FLAG set to true to the menu fragment.
		panelFragment = WhiteboardMenuFragment.newInstance(bundle);
		panelFragment.setCallback(sessionListener);
		this.launchFragment(panelFragment, R.id.panel);
		
		setupSlidingPanel();
	}
	
	private void setupSlidingPanel(){
		
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		
		if (slidingPanel != null) {
			slidingPanel.setShadowDrawable(this.getResources().getDrawable(R.drawable.above_shadow));
			slidingPanel.setPanelSlideListener(new WhiteBoardInteractivePanelListener(this));
		}
	}

	private void setupSession(){
		
		sessionService = OblafenController.getInstance().getSessionService();
		
		if (this.action == 2 ) {
		
			// Accepts at once, then refreshes the UI on the main thread through
			// InteractiveRefreshRunnable.
			sessionService.acceptSession(sessionId);
			runOnUiThread(new InteractiveRefreshRunnable(this));

		} else {

			// The returned id is what later state and data callbacks are matched against.
			sessionId = sessionService.createSession(
					new String[]{remoteUri}, "application/vnd.summit.whiteboard");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		OblafenController.getInstance().getListener().addSessionListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		View slidableLayout = findViewById(R.id.panel).findViewById(R.id.slidable_area);
		// Both views are used without null checks, so the layout must contain sliding_layout and
		// the fragment must contain slidable_area by now.
		slidingPanel.setDragView(slidableLayout);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// One Throwable catch covers every cleanup step, so a failing step skips the ones after it
		// but never prevents super.onDestroy.
		try {
			
			OblafenController.getInstance().getListener().removeSessionListener(this);
			
			// Runs even when the cancel button has already left the session.
			this.leaveSession();
			
			HDVideoCallHandler.getInstance().endCall();
			HDVideoCallHandler.getInstance().release();

		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void leaveSession() {

		sessionService.leaveSession(sessionId);
	}
	

	@Override
	public void onClick(View v) {
		
		if( v.getId() == R.id.whiteboard_cancel_button ) {
			
			Log.log("WhiteBoardInteractiveActivity:  onClick: sessionServiceID=",
					this.sessionId);
			
			if( this.sessionId != null ) {
				OblafenController.getInstance().getSessionService().leaveSession(this.sessionId);
			}

			// Removes this listener from the session service, while onDestroy removes it from the
			// controller's listener.
			OblafenController.getInstance().getSessionService().removeSessionServiceListener(this);
			finish();
		}
	}

	private void launchFragment(
			Fragment fragment, 
			int itemId) {

		Log.log("WhiteBoardActivity", 
				": launchFragment: START");

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.replace(itemId, fragment);
		transaction.commit();
	}

	/**
	 * Accepts any whiteboard session offered while this screen is open, and takes over its id even
	 * if another session was already in use.
	 */
	@Override
	public void onSessionReceived(String sessionId, String sessionServiceType,
			String featureTag) {

		try {
			Log.log("WhiteBoardInteractiveActivity: onSessionReceived: sessionId=",	sessionId,
					" featureTag=", featureTag );

			// A null featureTag throws here and the exception is only printed.
			if (featureTag.equals("application/vnd.summit.whiteboard")) {

				final SessionService service = OblafenController.getInstance().getSessionService();

				service.acceptSession(sessionId);

				this.sessionId = sessionId;

				runOnUiThread(new InteractiveUpdateRunnable(this));
			}

		} catch( Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onSessionStateChanged(String sessionId, int state) {

		Log.log("WhiteBoardInteractiveActivity: onSessionStateChanged: sessionId= ", sessionId, 
				" state =", state);

		// equalsIgnoreCase is false when this.sessionId is null, so callbacks that arrive before
		// an id exists are ignored.
		if( sessionId.equalsIgnoreCase(this.sessionId) ) {

			if (state == 3) {

				// Only react to the first time the session becomes ready
				if ( waitingForDevice ) {

					showWaitingForDevice();
					// Cleared before scheduling, so a repeated state 3 does not run this block
					// again.
					waitingForDevice = false;
					startShareAfterDelay();
				}

			} else if (state == 4) {

				// State 4 posts InteractiveInfoRunnable each time it is reported; other states are
				// only logged.
				runOnUiThread(new InteractiveInfoRunnable(this));
			}
		}
	}

	private void startShareAfterDelay() {

		// Only the side that created the session (action 1) schedules InteractiveUiThreadRunnable.
		// The accepting side schedules nothing here.
		if ( this.action == 1 ) {

			final Runnable r = new InteractiveUiThreadRunnable(this);

			ThreadManager.schedule2(r, 0, 500);
		}
	}

	/**
	 * True only when the session's remote URI equals remoteUri exactly, which is case-sensitive. A
	 * null session gives false.
	 */
	public boolean isRemoteSession(final MMtelSession session) {

		boolean isRemote = false;

		if( session != null ) {

			final String remoteURI = session.getRemoteURI();

			if( this.remoteUri.equals(remoteURI) ) {

				isRemote = true;
			}
		}

		return isRemote;
	}
	
	private void setDrawing( boolean isDrawing ) {

		Log.log("WhiteBoardInteractiveActivity: toggleIsDrawing: isDrawing =", isDrawing);
		// runOnUiThread runs the change at once when already on the UI thread and queues it
		// otherwise.
		this.runOnUiThread(new DrawingStatusRunnable(this, isDrawing));
	}
	
	@Override
	public void onSessionDataReceived(String sessionId, String contentType, byte[] data) {

		// Data for other sessions is ignored.
		if( !sessionId.equalsIgnoreCase(this.sessionId) ) {
			return;
		}
		
		Log.log("WhiteBoardInteractiveActivity: onDataReceived:compteThread=", dataCount);
		
		Log.log("WhiteBoardInteractiveActivity: onSessionDataReceived: state=",
				OblafenController.getInstance().getSessionService().getState());

		Log.log("WhiteBoardInteractiveActivity: doRun: onDataReceived:compteThread=", dataCount);

		try {

			Log.log("WhiteBoardInteractiveActivity: onSessionDataReceived: sessionId= ", sessionId, 
					" data =", new String(data));

			// The content type decides between a raw image and a JSON message.
			if( contentType.equals("CONTENT_TYPE_BACKGROUND_BITMAP")) {
				
				Bitmap backgroundBackup;

				backgroundBackup = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				whiteBoardView.setBackgroundQuiet( backgroundBackup );

			} else {

				JSONObject jsonObject;

				// The bytes become a string in the platform default charset before parsing.
				jsonObject = new JSONObject(new String(data));

				// Keys are checked in a fixed order and only the first present one is applied. For
				// example, a message holding both onTouchMove and brushSize only moves the stroke.
				// isNull is also true for a missing key.
				if( !jsonObject.isNull("onTouchDown") ) {

					final JSONArray position = jsonObject.getJSONArray("onTouchDown");
					// Elements are read as strings and parsed, so both numbers and numeric strings
					// are accepted.
					float x = Float.parseFloat(position.getString(0));
					float y = Float.parseFloat(position.getString(1));

					whiteBoardView.remoteTouchStart(x, y, 1);
					// Touch down marks the remote party as drawing and touch up clears the mark;
					// moves leave it alone.
					this.setDrawing( true );

				} else if( !jsonObject.isNull("onTouchMove") ) {

					final JSONArray position = jsonObject.getJSONArray("onTouchMove");
					float x = Float.parseFloat(position.getString(0));
					float y = Float.parseFloat(position.getString(1));

					whiteBoardView.remoteTouchMove(x, y, 1);

				} else if( !jsonObject.isNull("onTouchUp") ){

					final JSONArray position = jsonObject.getJSONArray("onTouchUp");
					float x = Float.parseFloat(position.getString(0));
					float y = Float.parseFloat(position.getString(1));

					whiteBoardView.remoteTouchEnd(x, y, 1);
					this.setDrawing( false );

				} else if( !jsonObject.isNull("brushSize") ){

					whiteBoardView.setLayerStrokeWidth(jsonObject.getDouble("brushSize"), 1);

				} else if( !jsonObject.isNull("brushColor") ) {

					whiteBoardView.setLayerColor(jsonObject.getInt("brushColor"), 1);

				} else if( !jsonObject.isNull("backgroundColor") ) {

					whiteBoardView.setBackgroundColorQuiet(jsonObject.getInt("backgroundColor"));

				} else if( !jsonObject.isNull("clearAll") ) {

					whiteBoardView.clearAllSilently();

				} else if( !jsonObject.isNull("clearDraw") ){

					whiteBoardView.clearStrokes();

				} else if( !jsonObject.isNull("clearBackground") ){

					whiteBoardView.redraw();

				} else if( !jsonObject.isNull("preset") ){

					JSONArray json = jsonObject.getJSONArray("preset");
					int resource = json.getInt(0);
					int id = json.getInt(1);
					// The array is read as [resource, id] and passed on with layer 1 as the last
					// argument.
					whiteBoardView.setBackgroundResourceForLayer(resource, id, 1);

				} else if (!jsonObject.isNull("undo")) {
					
					// Undo acts on layer 1 only.
					whiteBoardView.removeStrokeOfLayer(1);
				} 
			}

			// Skipped when parsing or drawing throws.
			this.dataCount++;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Large-data notifications are ignored by this screen.
	 */
	@Override
	public void onSessionBigDataReceived(String sessionId, String contentType,
			String uri) {
	}
	
	/**
	 * Called on the first state 3 of the current session.
	 */
	public void showWaitingForDevice() {

		Log.log("WhiteBoardInteractiveActivity: initStateWaitingDeviceType:");
		// Posted to the board, so it runs once the board is laid out: the board's paint, which
		// the connected state recolours, is made at its first measure.
		whiteBoardView.post(new InteractiveConnectedRunnable(this));
	}
}
