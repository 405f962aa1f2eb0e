/*
 * Shows a Google Map in one of two modes chosen by the EXTRA_ACTION extra: 0 sends the user's own
 * or a picked position to a contact, a group session or a pending location request, and 1 shows a
 * position from a received or sent HistoryEntry. The static factories build the intents, and
 * onCreate reads the mode flags. onStart then calls loadIntent, which reads recipients and the
 * entry, sets up the map and either starts location updates or draws the stored point. Location
 * fixes and history events are posted back to the UI thread and redrawn through refreshLocation,
 * addPoint and markMap. The locationState field decides what is drawn and sent: 1 is the current
 * fix, 5 is selectedLatLng and 0 is nothing.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.LookUpAddressTask;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oblafen.Uri;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;

/**
 * MyLocationActivity shows a Google Map over a header with basic information about
 * the local user.
 *
 */
public class MyLocationActivity extends OblafenFragmentActivity implements android.location.LocationListener,
        View.OnClickListener, View.OnLongClickListener, android.widget.TextView.OnEditorActionListener, ActionCallback, HistoryListener {

    /**
     * Color of markers in the map for other peoples' locations
     */
    private static final int OTHER_MARKER_COLOR = Color.parseColor("#33FFA9A9");

    /**
     * Color for person's own marker when the location has not been shared yet
     */
    private static final int MY_MARKER_NOT_SHARED_COLOR = Color.parseColor("#3360F4FF");

    /**
     * Color for person's own marker when location has been shared aleady
     */
    private static final int MY_MARKER_SHARED_COLOR = Color.parseColor("#3398ff60");
    /**
     * Look up address task
     */
    private LookUpAddressTask addressLookupTask;
    /**
     * Name of the place whose location info here
     */
    String placeName;

    /**
     * Description of the place on which place icon info here
     */
    String placeDescription;
    /**
     * latest location we got
     */
    public Location myLocation;
    /**
     * Location picked on the map
     */
    LatLng selectedLatLng;
    /**
     * Google Map
     */
    GoogleMap googleMap;

    /**
     * MarkerOptions object for current user
     */
    MarkerOptions myMarkerOptions;

    /**
     * Geocoder used for address lookups
     */
    private Geocoder geocoder;

    // progress dialog when send location
    ProgressDialog progressDialog;

    /**
     * action to perform in this MyLocationActivity
     */
    int action;

    /**
     * HistoryEntry associated with this location
     */
    HistoryEntry historyEntry;


    /**
     * Dialog asking the user to enable location providers
     */
    private AlertDialog locationDialog = null;

    private final String unusedText = null;

    /**
     * Global marker options for group members
     */
    private final LinkedList groupMarkerOptions = new LinkedList();

    /**
     *  cache for map markers and views
     */
    final BitmapCache markerManager = new BitmapCache();

    /**
     * Current state of the location object in which user owns a location
     */
    int locationState = 0;

    /**
     * List of location objects that represent location history of a group chat
     */
    private List groupLocationHistory = null;

    /**
     * My location shared history
     */
    private HistoryEntry myLocationHistory = null;

    /**
     * Whether to go to the chat after sharing the location
     */
    private boolean goToChat;

    /**
     * Whether showing group in the map or not
     */
    boolean showingGroup = false;

    /**
     * Whether the camera has not been moved yet
     */
    private boolean firstCameraMove = true;

    /**
     * List of contact info in which a user is currently selecting to send a location
     */
    private ArrayList sendToUris;

    /**
     * Group chat session this location is shared to
     */
    private String sessionId;

    /**
     * Indicate whether this share location is from call screen or not
     */
    private boolean fromCsCall = false;

    // whether a location update has been received
    private boolean locationReceived;
    // once a GPS location arrived, network locations are ignored
    private boolean gpsLocationReceived;
    /**
     * Info-window click listener, only registered on the map when sending a location
     */
    private final com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new MarkerClickListener(this);

    /**
     * Info-window adapter registered on the map
     */
    private final com.google.android.gms.maps.GoogleMap.InfoWindowAdapter infoWindowAdapter = new MarkerInfoWindowAdapter(this);

    /**
     * Long-click listener registered on the map
     */
    public final MapLongClickListener2 mapLongClickListener = new MapLongClickListener2(this);

    /**
     * Init My Location Activity for sharing location
     *
     * @param ctx
     * @param sendToUris
     */
    public static void startForShare(Context ctx, ArrayList sendToUris, String sessionId,
                                     boolean newTask, boolean goToChat, boolean isFromCsCall) {
        // Builds the intent through createShareIntent, so callers that only need the Intent, such
        // as handleIntent, get the same extras.
        Intent intent = createShareIntent(ctx, sendToUris, sessionId, newTask, goToChat, isFromCsCall);
        ctx.startActivity(intent);
    }

    /**
     * Builds the send-mode intent. EXTRA_ACTION 0 makes loadIntent set up location updates and the
     * share tab, and EXTRA_IS_MYSELF is always true here.
     */
    public static Intent createShareIntent(Context ctx, ArrayList sendToUris, String sessionId,
                                           boolean newTask, boolean goToChat, boolean isFromCsCall) {
        Intent intent = new Intent(ctx, MyLocationActivity.class);
        // sendToUris must hold Parcelable Uri objects. loadIntent reads the list back, and both
        // refreshShowGroupButton and onClick cast element 0 to Uri.
        intent.putParcelableArrayListExtra("EXTRA_SEND_TO_URIS", sendToUris);
        intent.putExtra("EXTRA_IS_MYSELF", true);
        intent.putExtra("EXTRA_GO2CHAT", goToChat);
        intent.putExtra("EXTRA_ACTION", 0);
        intent.putExtra("EXTRA_SESSION_ID", sessionId);
        intent.putExtra("EXTRA_IS_FROM_CS_CALL", isFromCsCall);

        // With goToChat true, only newTask decides whether FLAG_ACTIVITY_NEW_TASK is added.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With goToChat false, the new, multiple and clear task flags are always added, whatever
        // newTask says. The map then opens as a separate, cleared task.
        if (!goToChat) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * Init MapViewActivity for receiving location from remote side
     * @param ctx
     * @param from
     */
    public static void startForRequest(Context ctx, Uri from, String threadId) {
        // Request mode uses a one-element list with the requester. The threadId stored under
        // EXTRA_ACCEPT_LOCATION_REQUEST makes the send button call acceptLocationPull instead of
        // sendLocation, and no session id extra is set.
        Intent intent = new Intent(ctx, MyLocationActivity.class);
        ArrayList sendToUris = new ArrayList();
        sendToUris.add(from);
        intent.putParcelableArrayListExtra("EXTRA_SEND_TO_URIS", sendToUris);
        intent.putExtra("EXTRA_IS_MYSELF", true);
        intent.putExtra("EXTRA_ACCEPT_LOCATION_REQUEST", threadId);
        intent.putExtra("EXTRA_ACTION", 0);
        ctx.startActivity(intent);
    }

    /**
     * Init MapViewActivity for viewing a history entry
     * @param ctx
     * @param entry
     */
    public static void startForHistory(Context ctx, HistoryEntry entry) {
        Intent intent = createHistoryIntent(ctx, entry);
        ctx.startActivity(intent);
    }

    /**
     * Create intent for my location with History Entry - entry
     * @param entry
     */
    public static Intent createHistoryIntent (Context ctx, HistoryEntry entry){
        // View mode: action 1 makes loadIntent show the entry's coordinates and the directions
        // button instead of the share tab. The entry must be Parcelable, because loadIntent reads
        // it back with getParcelableExtra.
        Intent intent = new Intent(ctx, MyLocationActivity.class);
        intent.putExtra("EXTRA_HISTORY_ENTRY", entry);
        intent.putExtra("EXTRA_ACTION", 1);
        return intent;
    }

    /**
     * Turns an external LOCATION_SHARE intent that carries a phone_number into a share intent for
     * that number's SIP URI. The swap happens only when the URI reports service capability 65536;
     * otherwise, or on any Throwable, the original intent stays in place.
     */
    private void handleIntent(MyLocationActivity mLActivity, Intent intent){
        try {
            String action = intent.getAction();

            if ("com.meldevo.beam.LOCATION_SHARE".equals(action)) {

                String phoneNumber = intent.getStringExtra("phone_number");
                Log.log("DialerInCallActivity: handleIntent: phoneNumber =", phoneNumber);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    String uri = ContactHelper.formatToSipUri(phoneNumber);
                    Uri fileUri = new Uri(uri);
                    ContactHelper.loadServiceCaps(fileUri);
                    if (fileUri.hasServiceCap(65536)){
                        ArrayList sendToUris = new ArrayList();
                        sendToUris.add(fileUri);
                        // setIntent replaces the activity's intent, so the getIntent calls in
                        // onCreate and loadIntent see the rewritten extras. The intent is built
                        // with newTask true, goToChat false and isFromCsCall true. sessionId is
                        // still the field default here, because loadIntent has not yet run.
                        mLActivity.setIntent(createShareIntent(mLActivity, sendToUris, sessionId, true, false, true));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the Play services check, then the layout, then the intent rewrite,
        // then the extras are read from the possibly replaced intent.
        super.onCreate(savedInstanceState);

        // Check up front that Google Play services is available so a helpful message
        // can be shown instead of a blank map.
        checkGooglePlayServices();

        setContentView(R.layout.mylocation_extended);

        // HANDLE INTENT FIRSTLY
        MyLocationActivity mLActivity = this;
        // Must run before the getIntent call below, so action, goToChat and the request id come
        // from the rewritten intent when one was made.
        handleIntent(mLActivity, getIntent());

        TimeFormatter.refreshBackToCallBar(this, this);

        Log.log("ContactCardLocationFragment: onCreate");

        Intent intent = getIntent();

        // Init the action extra first
        action = intent.getIntExtra("EXTRA_ACTION", 0);
        // Defaults to true, so intents without EXTRA_GO2CHAT open the chat after a successful
        // one-to-one or group send.
        goToChat = intent.getBooleanExtra("EXTRA_GO2CHAT", true);
        acceptLocationRequest = intent.getStringExtra("EXTRA_ACCEPT_LOCATION_REQUEST");
        fromCsCall = intent.getBooleanExtra("EXTRA_IS_FROM_CS_CALL", false);

        // The search button triggers searchAddress()
        findViewById(R.id.search_btn).setOnClickListener(this);
        ((EditText) findViewById(R.id.search_box)).setOnEditorActionListener(this);

        // Init address lookup task here
        addressLookupTask = new LookUpAddressTask(this);

        // If only viewing a location, hide the search bar
        if (action == 1) {
            // View mode has nothing to search for, so the whole search area is removed from the
            // layout.
            findViewById(R.id.search_area).setVisibility(View.GONE);
        } else if (action == 0) {
            // Share mode starts in state 1, the current device location.
            locationState = 1;
        }

        try {
            // Initialises the Maps SDK before setupMap uses factories such as
            // BitmapDescriptorFactory. A failure is only logged, and later map calls are wrapped
            // in their own catch blocks.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(){
        // loadIntent runs on every start, not only on creation. Each return to the screen re-reads
        // the extras and sets up the map and location again, and onResume then calls setupLocation
        // a second time.
        super.onStart();
        loadIntent();

    }

    /**
     * Check whether Google Play Services is available or not
     */

    private void checkGooglePlayServices() {
        // SHOW ERROR MESSAGE IF GOOGLE PLAY SERVICES ISN'T AVAILABLE (0 means success)
        int googlePlaysServicesResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Per the comment above, a result of 0 means the services are available, and any other
        // code gets the library's error dialog.
        Log.log("MyLocationActivity: checkGooglePlayService: result=", googlePlaysServicesResult);
        if (googlePlaysServicesResult != 0) {
            // The dialog uses request code -1, and MyLocationCancelListener receives the cancel
            // event.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                    googlePlaysServicesResult, this, -1,
                    new MyLocationCancelListener(this));

            // No dialog is shown when getErrorDialog returns none for the code. When one is shown,
            // its dismissal goes to MyLocationDismissListener.
            if (dialog != null) {
                dialog.setOnDismissListener(new MyLocationDismissListener(this));
                dialog.show();
            }
        }
    }

    /**
     * Loads the user's and the others' shared-location history for the current conversation, then
     * shows the show-group area only when that history exists and is not already on the map. In
     * view mode, lists are loaded only for outgoing entries. In share mode the group session is
     * used when one is set, otherwise the first recipient. Any Throwable is logged, and both lists
     * keep their previous values.
     */
    final void refreshShowGroupButton() {
        // Refresh the Show Group button
        findViewById(R.id.show_group_bn).setOnClickListener(this);
        String myUri = OblafenController.getInstance().getLocalUserUri();

        if (BeamApp.getConfig().groupLocationEnabled) {
            try {
                if (action == 1) {
                    if (historyEntry.isOutgoing) {
                        // Uses the entry's remoteUri as the peer, so both lists describe the same
                        // one-to-one conversation.
                        groupLocationHistory = HistoryHandler.getLocationSharedList(this, myUri, historyEntry.remoteUri);
                        myLocationHistory = HistoryHandler.getMyLocationSharedEntry(this, myUri, historyEntry.remoteUri);
                    }

                } else if (action == 0) {
                    if (!TextUtils.isEmpty(sessionId)) {
                        groupLocationHistory = HistoryHandler.getGroupLocationSharedList(this, sessionId, myUri);
                        myLocationHistory = HistoryHandler.getMyGroupLocationShared(this, sessionId, myUri);

                    } else {
                        // Only the first recipient is looked up, even when several URIs were
                        // passed.
                        String remoteId = ((Uri)sendToUris.get(0)).getUri();
                        groupLocationHistory = HistoryHandler.getLocationSharedList(this, myUri, remoteId);
                        myLocationHistory = HistoryHandler.getMyLocationSharedEntry(this, myUri, remoteId);

                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The area stays hidden once showingGroup is true, so the button can be used only once
            // per screen.
            if (groupLocationHistory == null || groupLocationHistory.size() == 0 || showingGroup) {

                findViewById(R.id.show_group_area).setVisibility(View.GONE);
            } else {
                findViewById(R.id.show_group_area).setVisibility(View.VISIBLE);

            }
        } else {
            // Group location is switched off in the app config, so the button never appears.
            findViewById(R.id.show_group_area).setVisibility(View.GONE);
        }
        // Forces a redraw of the whole content view after the visibility changes.
        findViewById(android.R.id.content).invalidate();

        Log.log("MyLocationActivity: refreshShowUsButton: sendToUris=", sendToUris == null ? 0 : sendToUris.size()
                , " remoteLocationHistory=", groupLocationHistory != null ? groupLocationHistory.size() : 0
                , " entry.remoteUri =", historyEntry == null ? null : historyEntry.remoteUri);
    }

    private void loadIntent() {
        Intent intent = getIntent();

        //WHEN SENDING (action 0)
        //sendToUris: a list of contacts with who user are sharing location
        //SessionId: the group chat session to which user are sharing location
        //HistoryEntry is NULL

        //WHEN VIEWING (action 1)
        //    sendToUris = null
        //    SessionId = null
        //HistoryEntry is valid
        sendToUris = intent.getParcelableArrayListExtra("EXTRA_SEND_TO_URIS");
        // Null unless the share was started for a group chat. A non-empty value makes group
        // history and group sending take priority over sendToUris.
        sessionId = intent.getStringExtra("EXTRA_SESSION_ID");

        Parcelable parcelable = intent.getParcelableExtra("EXTRA_HISTORY_ENTRY");
        // The history entry is null in share and request modes, and isAboutMyself treats null as
        // the local user's own location.
        historyEntry = parcelable != null ? (HistoryEntry) parcelable : null;
        // Only an unread incoming entry triggers the background history refresh.
        lookUpAddressIfNeeded();


        refreshShowGroupButton();

        // INFO TABS
        findViewById(R.id.info_tab).setVisibility((action == 0) ? View.VISIBLE : View.GONE);
        // The directions button only makes sense for a stored remote position, so it is shown only
        // in view mode.
        findViewById(R.id.get_direction_btn).setVisibility((action == 1) ? View.VISIBLE : View.GONE);

        // MANAGE JUST ONE BUTTTON
        findViewById(R.id.bottom_bar_close_button).setOnClickListener(this);
        findViewById(R.id.bottom_bar_close_button).setOnLongClickListener(this);

        findViewById(R.id.location_refresh).setOnClickListener(this);
        findViewById(R.id.get_direction_btn).setOnLongClickListener(this);

        // Must run before setupLocation and showRemoteLocation, because both draw on googleMap.
        setupMap();

        if (action == 0) {
            setupLocation();
            locationState = 1;
            // setLocationState also creates the geocoder, which refreshLocation needs before it
            // schedules an AddressLookupTask.
            setLocationState(1);

        } else if (action == 1) {
            // The click listener for directions is attached only in view mode, where historyEntry
            // holds coordinates for onClick to read.
            findViewById(R.id.get_direction_btn).setOnClickListener(this);
            ((TextView) findViewById(R.id.get_direction_text)).setText(getString(R.string.mylocation_option1));
            showRemoteLocation();

        } else {
            // Any other action value fails here, in onStart, with an IllegalArgumentException.
            throw new IllegalArgumentException(this.getString(R.string.mylocation_invalid_action));
        }
    }

    private void lookUpAddressIfNeeded() {
        if (historyEntry == null || historyEntry.isRead || historyEntry.isOutgoing) {
            // No lookup for null, already read or outgoing entries.
            return;
        }
        // Posts HistoryRefreshTask2 to ThreadManager with a delay of 0.
        ThreadManager.post(new HistoryRefreshTask2(this), 0);
    }

    /**
     * Starts network and GPS updates into onLocationChanged and, in share mode, asks the user to
     * turn on providers that are off. It can run twice per start, once from loadIntent and once
     * from onResume.
     */
    private void setupLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.log("MyLocationActivity : ", " setupLocation: networkEnabled: ", networkEnabled, " isGPSEnabled ", gpsEnabled);

        // Dismisses the dialog left by an earlier call, so repeated calls never stack
        // location-settings dialogs.
        if (locationDialog != null) {
            locationDialog.dismiss();
            locationDialog = null;
        }
        if (action == 0) {
            // With both providers off, the general settings dialog is shown. With only network
            // off, a dialog suggesting more settings is shown. Nothing is shown when GPS is off
            // but network is on.
            if (!networkEnabled && !gpsEnabled) {
                // No location provider enabled
                locationDialog = BeamDialog.showLocationSettingsDialog(this, true);
            } else if (!networkEnabled) {
                // Network location is not enabled, suggest it
                locationDialog = BeamDialog.showMoreLocationSettingsDialog(this);
            }
        }

        // Both providers are requested whenever at least one is enabled. An exception, such as a
        // SecurityException without location permission, skips the remaining calls and is only
        // logged.
        if (networkEnabled || gpsEnabled) {
            try {
                // The minimum distance is 15000 metres, so after the first fix from a provider, a
                // new one is delivered only once the device has moved more than 15 km. The minimum
                // time is 20 ms.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20L, 15000.0F, this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20L, 15000.0F, this);

                // Seeds myLocation with the last network fix, which may be null or old.
                // locationReceived stays false until a fresh fix arrives, so refreshLocation shows
                // a loading text instead of geocoding this value.
                myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Location updates and the history listener are registered here and removed in onStop, so
        // neither is delivered while the activity is stopped.
        super.onResume();
        // TURN ON MY LOCATION NOTIFICATION
        setupLocation();
        OblafenController.getInstance().getListener().addHistoryListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Stops both providers registered in setupLocation; one call removes every update sent to
        // this listener.
        locationManager.removeUpdates(this);
        // Pairs with the addHistoryListener call in onResume.
        OblafenController.getInstance().getListener().removeHistoryListener(this);
    }

    /**
     * Sets the state, wires the send button, creates a fresh Geocoder and redraws. The later
     * refreshLocation depends on that geocoder.
     */
    public void setLocationState(int state) {
        this.locationState = state;

        // register button listeners
        findViewById(R.id.send_location_btn).setOnClickListener(this);
        // A new Geocoder is made on each call, replacing the one used by AddressLookupTask
        // instances scheduled from then on.
        geocoder = new Geocoder(this);

        showLocation(true);

        Log.log("ContactCardLocationFragment: onActivityCreated");
    }

    /**
     * Gets the map from the location_map fragment and registers the long-click listener and the
     * info window adapter. The info window click listener is registered only in share mode. On any
     * Throwable, googleMap keeps its previous value, which is null on the first call.
     */
    private void setupMap() {

        try {
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map)).getMap();
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            myMarkerOptions = new MarkerOptions();
            // Starts with the not-shared icon; addPoint and markMap later switch it by share
            // status.
            myMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_notshared));

            googleMap.setOnMapLongClickListener(mapLongClickListener);
            googleMap.setInfoWindowAdapter(infoWindowAdapter);
            if (action == 0) {
                googleMap.setOnInfoWindowClickListener(infoWindowClickListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showWaitingForAddress() {
        // State 1 shows the waiting text; every other state shows the unavailable text.
        int resId = (locationState == 1)
                ? R.string.mylocation_waiting_for_location : R.string.mylocation_unavailable;
        ((TextView) findViewById(R.id.address)).setText(getString(resId));
    }

    private void updateAddressIfLocated() {
        // The status text is set only when a fix exists, and refreshLocation usually overwrites it
        // right away.
        if (myLocation != null) {
            showWaitingForAddress();
        }
    }

    /**
     * Show the current location on the map
     *
     * @param animate
     */
    public void showLocation(boolean animate) {
        updateAddressIfLocated();
        // Share mode always uses state 1, even before any fix. Without a fix, refreshLocation then
        // shows the waiting text. View mode without a fix falls to state 0, which draws nothing.
        if (myLocation != null || action == 0) {
            locationState = 1;

        } else {
            locationState = 0;
        }
        Log.log("ContactCardLocationFragment: show");
        refreshLocation();
    }

    private void showRemoteLocation() {
        if (googleMap != null) {
            googleMap.clear();
            // Reads the coordinates stored in the history entry, then draws them with addPoint.
            // The whole step is skipped when setupMap left googleMap null.
            LocationShareInfo locationInfo = LocationShareInfo.fromHistoryEntry(historyEntry);
            addPoint(new LatLng(locationInfo.latitude, locationInfo.longitude));
        }
    }
    /**
     * Show the current or the selected location and look up its address
     */
    final void refreshLocation() {
        try {
            googleMap.clear();
            Log.log("MyLocationActivity: refreshLocation : ");
            if (locationState != 1 && locationState == 5) {
            }

            TextView tvAddress = (TextView) findViewById(R.id.address);

            if (locationState == 1) {
                tvAddress.setText("");
                // A fix without an accuracy value is treated like no fix and shows the waiting
                // text.
                if (myLocation != null && myLocation.hasAccuracy()) {
                    Log.log("MyLocationActivity: refreshLocation: myLatestLocation : altitude: ", myLocation.getLatitude()
                            , " longtitude: ", myLocation.getLongitude());
                    addPoint(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                    // Until onLocationChanged has delivered a fresh fix, the drawn point may be
                    // the last-known seed from setupLocation, so a loading text is shown instead
                    // of its address.
                    if (!locationReceived) {
                        tvAddress.setText(getString(R.string.mylocation_loading));
                    } else {
                        // The address lookup runs 100 ms later on TaskScheduler and writes its
                        // result into tvAddress.
                        TaskScheduler.getInstance().schedule(new AddressLookupTask(
                                geocoder, tvAddress, myLocation.getLatitude(), myLocation.getLongitude()), 100L);
                    }

                } else {
                    showWaitingForAddress();
                }
            } else if (locationState == 5) {
                // State 5 draws and geocodes selectedLatLng, so it must be set before the state is
                // switched to 5.
                addPoint(selectedLatLng);
                TaskScheduler.getInstance().schedule(new AddressLookupTask(
                                geocoder, tvAddress, selectedLatLng.latitude, selectedLatLng.longitude), 100L);
            } else if (locationState == 0) {
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the given number of decimal places by scaling with 10^places. For example,
     * roundDecimal(1.23456, 2) gives dexPow 100, then 123.456, which rounds to 123, then 1.23. A
     * negative places value returns the input unchanged.
     */
    public static double roundDecimal(double roundDouble, int places) {
        if (places > -1) {
            double power = places;
            try {
                long dexPow = (long) Math.pow(10, power);
                roundDouble *= dexPow;
                double temp = Math.round(roundDouble);
                roundDouble = temp / dexPow;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return roundDouble;
    }

    /**
     * Add a googleMap point for the selected location
     *
     * @param latlng point to add
     */
    private void addPoint(LatLng latlng) {
        Log.log("MyLocationActivity: addPoint: latLng =", latlng);

        String name = null;
        String address = null;
        Bitmap bitmap = null;


        // Depends on which one is selected
        if (isAboutMyself()) {

            // The profile's first name and avatar are used only when profiles are enabled in the
            // config. An empty name falls back to the "me" string, and a null avatar to the local
            // buddy avatar.
            if (BeamApp.getConfig().profileEnabled) {
                BeamApp app = BeamApp.getInstance();
                MyProfile.Profile profile = app.getProfile().getProfile();
                name = profile.getFirstName();
                bitmap = profile.getAvatar();
            }
            if (TextUtils.isEmpty(name)) {
                name = getString(R.string.mylocation_me);
            }

            if (bitmap == null) {
                bitmap = UIController.getBuddyAvatar(OblafenController.getInstance().getMyself(), 0);
            }

            // Without an entry, nothing has been sent yet, so the snippet is the place text the
            // user typed, from describePlace.
            if(historyEntry == null){ //my location has not been shared
                myMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_notshared));
                address = describePlace();
            } else{ //my location has been shared
                // Outgoing entries show the place text stored with the sent share.
                myMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_shared));
                LocationShareInfo locationInfo = LocationShareInfo.fromHistoryEntry(historyEntry);
                address = locationInfo.place;

            }
        } else {
            // An incoming entry shows the sender's contact name, their avatar and their stored
            // place text.
            LocationShareInfo locationInfo = LocationShareInfo.fromHistoryEntry(historyEntry);
            address = locationInfo.place;
            myMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_otherperson));

            Contact contact = ContactHelper.getContactByHistoryEntry(getContentResolver(), historyEntry);
            bitmap = UIController.getContactRecordAvatar(contact, 0);
            name = contact.displayName;
        }
        myMarkerOptions.position(latlng);
        myMarkerOptions.title(name);
        myMarkerOptions.snippet(address);
        // The avatar is keyed by marker title. Markers with the same title overwrite each other's
        // cached bitmap.
        markerManager.putBitmap(myMarkerOptions.getTitle(), bitmap);
        markMap(false);
    }

    private boolean isAboutMyself(){
        // True in share mode, where there is no entry, and for entries the user sent.
        return historyEntry == null || historyEntry.isOutgoing;
    }

    /**
     * Redraws the map from scratch: the user's marker with a 100 m circle coloured by share
     * status, then every group marker with an OTHER-coloured circle. The camera either fits all
     * included points (zoom true) or centres on the user's marker. On the first call it moves
     * without animation at zoom 15 and tilt 10; later calls animate to zoom 16 and tilt 30.
     */
    final void markMap(boolean zoom) {
        Log.log("MyLocationActivity: markMap: isZoomSpan=", zoom);
        googleMap.clear();


        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int markerColor = MY_MARKER_NOT_SHARED_COLOR;

        Log.logDebug("MyLocationActivity: markMap: myLocationHistory=", myLocationHistory,
                ", isMarkerAboutMyself=", isAboutMyself());
        // With no own share in the history, the colour comes from historyEntry alone. No entry
        // means not shared, an outgoing entry means shared, and an incoming one gets the
        // other-person colour.
        if (myLocationHistory == null) {
            if (isAboutMyself()) {
                if (historyEntry == null) {
                    markerColor = MY_MARKER_NOT_SHARED_COLOR;
                } else {
                    markerColor = MY_MARKER_SHARED_COLOR;
                }
            } else {
                markerColor = OTHER_MARKER_COLOR;
            }
        } else {

            // When the user has shared before, the status depends on whether the marker still sits
            // on that last shared point.
            LocationShareInfo myShareInfo = LocationShareInfo.fromHistoryEntry(myLocationHistory);

            LatLng latlng = null;
            if (myMarkerOptions != null) {
                latlng = myMarkerOptions.getPosition();
            }
            // The doubles are compared exactly, so any move, even a tiny one, marks the position
            // as not shared.
            if (myShareInfo == null || latlng == null ||
                    myShareInfo.latitude != latlng.latitude || myShareInfo.longitude != latlng.longitude) {
                markerColor = MY_MARKER_NOT_SHARED_COLOR;
                myMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_notshared));
            } else {
                myMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_shared));
                markerColor = MY_MARKER_SHARED_COLOR;
            }
        }
        Log.logDebug("MyLocationActivity: markMap: markerColor=", markerColor, ", [other=", OTHER_MARKER_COLOR, ", me_shared="
                , MY_MARKER_SHARED_COLOR, ", me_not_shared=", MY_MARKER_NOT_SHARED_COLOR);
        // A marker without a position is skipped. This happens before addPoint first sets one.
        if (myMarkerOptions != null && myMarkerOptions.getPosition() != null) {

            googleMap.addMarker(myMarkerOptions);
            googleMap.addCircle(new CircleOptions()
                    .center(myMarkerOptions.getPosition())
                    .radius(100.0)
                    .strokeColor(markerColor)
                    .strokeWidth(2.0F)
                    );
            builder.include(myMarkerOptions.getPosition());
        }

        // Markers that showGroupLocations built are re-added on every redraw, because
        // googleMap.clear() above removed them.
        Iterator itor = groupMarkerOptions.iterator();
        while (itor.hasNext()) {

            MarkerOptions marker = (MarkerOptions) itor.next();
            googleMap.addMarker(marker);

            googleMap.addCircle(new CircleOptions()
                    .center(marker.getPosition())
                    .radius(100.0)
                    .strokeColor(OTHER_MARKER_COLOR)
                    .strokeWidth(2.0F));

            builder.include(marker.getPosition());

        }
        if (zoom) {
            // The bounds cover the user's marker and all group markers, with 50 pixels of padding.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

        } else {
            if (firstCameraMove) { // first time zoom
                //Set the view
                firstCameraMove = false;
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(myMarkerOptions.getPosition()) // Centers the map on my marker
                        .zoom(15.0F)
                        .tilt(10.0F)
                        .build();                             // Creates a CameraPosition from the builder
                // The first placement is an instant move. The CameraMoveTask posted 700 ms later
                // follows it up.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                handler.postDelayed(new CameraMoveTask(this), 700L);

            } else { //zoom with new focus parameter
                //Set the view
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(myMarkerOptions.getPosition()) // Centers the map on my marker
                        .zoom(16.0F)
                        .tilt(30.0F)
                        .build();                             // Creates a CameraPosition from the builder
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

    }

    /**
     * Dispatches clicks on the refresh, close, send, back-to-call, directions, show-group and
     * search controls.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.location_refresh) {
            // Refresh goes back to the device location and clears the typed place name and
            // description, so describePlace returns "" until they are set again.
            locationState = 1;
            placeName = null;
            placeDescription = null;

            refreshLocation();
        } else if (id == R.id.bottom_bar_close_button) {
            finish();
        } else if (id == R.id.send_location_btn) {

            // In request mode, the send button answers the pending request and closes the screen,
            // even if acceptLocationPull only posted the looking-up message.
            if (!TextUtils.isEmpty(acceptLocationRequest)) {
                acceptLocationPull();
                finish();

            } else {

                // A group session takes priority. Otherwise only the first recipient is sent to,
                // and nothing happens when sendToUris is null.
                if (!TextUtils.isEmpty(sessionId)) {
                    sendLocation(null, sessionId);
                } else {
                    if (sendToUris != null) {
                        sendLocation((Uri)sendToUris.get(0), null);
                    }
                }


            }
        } else if (id == R.id.back_to_call_btn) {
            // Returns to the call screen and closes this one.
            TimeFormatter.openCallScreenDefault(this);
            finish();
        } else if (id == R.id.get_direction_btn) {
            LocationShareInfo locationInfo = LocationShareInfo.fromHistoryEntry(historyEntry);
            try {
                // Builds a navigation URI from "lat lng" encoded with URLEncoder, so a space
                // becomes '+'. For example, 1.5 and 2.5 give google.navigation:q=1.5+2.5.
                String uri = "google.navigation:q="+URLEncoder.encode(locationInfo.latitude + " " + locationInfo.longitude);
                android.net.Uri gmmIntentUri = android.net.Uri.parse(uri);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // The intent is started from UIController.getCurrentActivity(). When no app can
                // handle it, the catch shows the could-not-open error.
                UIController.getCurrentActivity().startActivity(mapIntent);
            } catch (Exception e) {
                e.printStackTrace();
                UIController.showMessage(this.getString(R.string.dialog_error), this.getString(R.string.mylocation_could_not_open));
            }
        } else if (id == R.id.show_group_bn) {
            // true makes markMap fit the camera around all markers.
            showGroupLocations(true);
        } else if (id == R.id.search_btn) {
            searchAddress();
        }
    }

    private void searchAddress() {
        // The trimmed search text goes to LookUpAddressTask, which was created in onCreate.
        final String address = ((EditText) findViewById(R.id.search_box)).getText().toString().trim();
        addressLookupTask.startLookup(address);
    }

    /**
     * Rebuilds groupMarkerOptions from groupLocationHistory, one marker per entry with the
     * contact's name, the stored place text and a cached avatar, then redraws through markMap.
     * Setting showingGroup keeps the show-group area hidden from then on, and sendLocation then
     * keeps the screen open after sending. When the history is null, only the flag and the area
     * visibility change.
     */
    final void showGroupLocations(boolean zoomSpan) {
        this.showingGroup = true;
        groupMarkerOptions.clear();

        if (groupLocationHistory != null) {
            Log.log("MyLocationActivity: onClick: locationHistory =", groupLocationHistory == null ? 0 : groupLocationHistory.size());
            Iterator itor = groupLocationHistory.iterator();
            while (itor.hasNext()) {
                // This local shadows the historyEntry field, so addPoint and isAboutMyself are not
                // affected.
                HistoryEntry historyEntry = (HistoryEntry) itor.next();
                LocationShareInfo locationInfo = LocationShareInfo.fromHistoryEntry(historyEntry);

                Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(),
                        new Uri(historyEntry.remoteUri, historyEntry.remoteDisplayName));

                Bitmap bitmap = UIController.getContactRecordAvatar(contact, 0);

                LatLng latlng = new LatLng(locationInfo.latitude, locationInfo.longitude);

                String placeDesc = locationInfo.place;

                MarkerOptions marker = new MarkerOptions()
                        .title(contact.displayName)
                        .position(latlng)
                        .snippet(placeDesc)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_otherperson));

                groupMarkerOptions.add(marker);
                // The marker added here is cleared again by markMap below, which re-adds it from
                // groupMarkerOptions.
                googleMap.addMarker(marker);

                // The avatar is cached under the contact's display name, the same key scheme
                // addPoint uses.
                markerManager.putBitmap(marker.getTitle(), bitmap);
            }
            markMap(zoomSpan);
        }
        if (findViewById(R.id.show_group_area).getVisibility() == View.VISIBLE) {
            findViewById(R.id.show_group_area).setVisibility(View.GONE);
        }
    }

    /**
     * Set in onCreate from EXTRA_ACCEPT_LOCATION_REQUEST. When it is non-empty, the send button
     * answers that request.
     */
    private String acceptLocationRequest = null;


    /**
     * animatePlaceEditor. Show/Hide name and description
     *
     * @param openEditor
     */
    public void animatePlaceEditor(boolean openEditor) {
        // Opening fills the edit fields with the current placeName and placeDescription, then
        // slides the location_place panel in. Closing starts the reverse animation and hands the
        // panel to HideViewAnimationEndListener.
        final View editor = findViewById(R.id.location_place);
        if (openEditor) {

            ((EditText) findViewById(R.id.location_place_edit)).setText(placeName);
            ((EditText) findViewById(R.id.location_desc_edit)).setText(placeDescription);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_center);
            animation.setAnimationListener(new ActivityAnimationEndListener(this));
            editor.startAnimation(animation);
            // The panel is made visible right away, so the slide-in animation is seen.
            editor.setVisibility(View.VISIBLE);

        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_center_right);
            animation.setAnimationListener(new HideViewAnimationEndListener(this, editor));
            editor.startAnimation(animation);
        }
    }

    @Override
    public void onComplete() {
        // Posts a LocationRefreshTask through the inherited handler, and only when that handler
        // exists.
        if (handler != null) {
            handler.post(new LocationRefreshTask(this));
        }
    }

    /**
     * Collects the coordinates and the place text to send
     */
    private LocationState buildSendParams() {
        LocationState locationState = new LocationState();

        if (1 == this.locationState) {

            if (myLocation != null) {
                locationState.latitude = myLocation.getLatitude();
                locationState.longitude = myLocation.getLongitude();
            } else {
                locationState.pending = true;
            }
        } else if (5 == this.locationState) {
            if (selectedLatLng == null) {
                locationState.pending = true;
            } else {
                locationState.latitude = selectedLatLng.latitude;
                locationState.longitude = selectedLatLng.longitude;
            }
        } else {
            locationState.failed = true;
        }
        locationState.address = describePlace();
        return locationState;
    }

    /**
     * Stores the place name and description that describePlace joins for markers and sending.
     */
    public void setPlaceInfo(String name, String description) {
        placeName = name;
        placeDescription = description;
    }

    /**
     * Get current place info
     *
     * @return the place description formatted to be sent to a remote party
     */
    final String describePlace() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(placeName)) {
            sb.append(placeName);
        }

        if (!TextUtils.isEmpty(placeDescription)) {

            sb.append((TextUtils.isEmpty(placeName) ? "" : "\n"));
            sb.append(placeDescription);
        }
        String value = sb.toString();
        Log.logDebug("MyLocationActivity: getPlaceDescription: placeName=", placeName, ", placeDesc=", placeDescription, ", result=", value);
        return value;
    }

    private boolean isGeoPushInChatEnabled() {
        boolean result = false;
        try {
            // Only the config value "1", in any case, turns this on. A missing value or an
            // exception gives false.
            result = "1".equalsIgnoreCase(OblafenController.getInstance().getConfig("RCS.GeoPush.SendInChat"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the position built by buildSendParams to a contact, a group session or both, then
     * closes the screen or, while group locations are shown, stays and switches the send icon. Any
     * exception shows the sending error.
     */
    private void sendLocation(Uri to, String groupChatSessionId) {
        try {
            LocationState locationState = buildSendParams();
            boolean isGeoPushSentInChat = isGeoPushInChatEnabled();

            Log.logDebug("MyLocationActivity: sendLocation: to=", to,
                    ", groupChatSessionId=", groupChatSessionId, ", isShowingGroup=", showingGroup,
                    " isGeoPushSentInChat=", isGeoPushSentInChat, " isShareFromCSCall =", fromCsCall,
                    ", placeType=", locationState.address);

            // A failed state only posts the looking-up message and does not return. It continues
            // to the coordinate check below.
            if (locationState.failed) {
                Log.log("MyLocationActivity: " , " send location : "," unexpected loc type: ", this.locationState);
                UIController.postPendingTask(getString(R.string.mylocation_looking_up), true, false);
            }

            // Without coordinates, nothing is sent, and the user sees the looking-up message.
            if (locationState.pending) {
                UIController.postPendingTask(getString(R.string.mylocation_looking_up), true, false);
                return;
            }

            // A position of exactly -1, -1 is not sent, and the screen stays open.
            if (locationState.latitude == -1 && locationState.longitude == -1) {
            } else {

                FileTransferService ftService = OblafenController.getInstance().getFt2Service();
                if (to != null) {
                    // The share goes into the chat only when that config is on and the screen was
                    // not opened from a call; otherwise the plain location share is used.
                    if (isGeoPushSentInChat && !fromCsCall) {
                        ftService.sendLocationShareToChat(to.getUri(), locationState.address, locationState.latitude,
                                locationState.longitude);
                    } else {
                        ftService.sendLocationShare(to.getUri(), locationState.address, locationState.latitude,
                                locationState.longitude);
                    }
                }

                // A non-empty session id also sends to the group, in addition to any contact
                // given.
                if (!TextUtils.isEmpty(groupChatSessionId)) {
                    ftService.sendShareLocationToGroup(groupChatSessionId,
                            locationState.address, locationState.latitude, locationState.longitude);

                }

                // While group locations are shown, the screen stays open and only the send icon
                // changes. Otherwise it finishes and, when goToChat is set, opens the matching
                // one-to-one or group chat.
                if (showingGroup) {
                    // The screen stays open, and the sent message is posted instead.
                    UIController.postPendingTask(this.getString(R.string.mylocation_location_sent), true, true);
                    TextView btn = (TextView) findViewById(R.id.send_text);
                    if (btn != null) {
                        btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.my_location_shared, 0, 0);
                    }
                } else {
                    // finish() runs first, then the chat is opened from this activity, either the
                    // one-to-one chat or the group chat.
                    finish();
                    if (goToChat && to != null) {
                        ChatActivity.startChat(this, to);
                    } else if (goToChat && !TextUtils.isEmpty(groupChatSessionId)) {
                        ChatActivity.startGroupChat(this, null, groupChatSessionId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.mylocation_sending_error), false);
        }
    }

    /**
     * Answers the pending request with the current coordinates and a null place text, following
     * the same pending and failed rules as sendLocation. Errors show the sending error message.
     */
    private void acceptLocationPull() {
        try {
            LocationState locationState = buildSendParams();
            if (locationState.failed) {
                Log.log("MyLocationActivity: " , " send location : "," unexpected loc type: ", this.locationState);
                UIController.postPendingTask(getString(R.string.mylocation_looking_up), true, false);
            }

            if (locationState.pending) {
                UIController.postPendingTask(getString(R.string.mylocation_looking_up), true, false);
                return;
            }

            if (locationState.latitude == -1 && locationState.longitude == -1) {
            } else {
                // acceptLocationRequest holds the thread id from the intent that identifies the
                // request.
                OblafenController.getInstance().getFt2Service().acceptLocationPull(acceptLocationRequest,
                            null, locationState.latitude, locationState.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.mylocation_sending_error), false);
        }
    }

@Override
public void onLocationChanged(Location location) {

    // Receives fixes from both providers registered in setupLocation and prefers GPS once it has
    // delivered anything.
    Log.log("MyLocationActivity: onLocationChanged: ", location.getLatitude(), " provider : ", location.getProvider());

    // After the first GPS fix, network fixes are ignored for the life of the activity. Before
    // that, network fixes are used as they come.
    if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
        gpsLocationReceived = true;
    } else if (gpsLocationReceived) {
        Log.log("MyLocationActivity: onLocationChanged: ignore location, use GPS instead");
        return;
    }

    myLocation = location;
    // Lets refreshLocation geocode the fix instead of showing the loading text.
    locationReceived = true;

    // The redraw goes through the handler as a LocationChangedTask instead of running inside the
    // callback.
    handler.post(new LocationChangedTask(this));

    }


    /**
     * Provider changes are not tracked here; setupLocation checks providers again on each resume.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * onLongClick( View v) Consumes long presses and only logs them
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press on the close and directions buttons, so no click
        // follows it.
        Log.logDebug("MyLocationActivity: onLongPress: view=", v);

        return true;
    }

    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry) {
        Log.log("MyLocationActivity: onNewHistoryEntry: isOutgoing=", entry.isOutgoing);
        // Incoming entries redraw with the camera fitted to all markers, while outgoing ones keep
        // the single-marker camera.
        refreshShowingGroup(!entry.isOutgoing);

        return false;
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry) {
        Log.log("MyLocationActivity: onHistoryEntryUpdated: isOutgoing=", entry.isOutgoing);

        refreshShowingGroup(!entry.isOutgoing);
    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry groupChatEntry) {
        Log.log("MyLocationActivity: onGroupChatEntryUpdated:");
        // Group chat updates always redraw with the camera fitted to all markers.
        refreshShowingGroup(true);
    }

    private void refreshShowingGroup(boolean zoomSpan) {
        Log.log("MyLocationActivity: refreshShowingGroup:");
        // RefreshLocationTask runs on the UI thread, so the map is changed there whatever thread
        // sent the history event.
        runOnUiThread(new RefreshLocationTask(this, zoomSpan));
    }

    public void showProgress() {
        // The dialog is created once and reused by later calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.dialog_wait));
        }
        progressDialog.show();

        return;
    }


    public void refreshOnUi() {
        // Runs HideMapTask on the UI thread, so callers on other threads can use this method.
        runOnUiThread(new HideMapTask(this));

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Action 0 (EditorInfo.IME_NULL) and the search action both run the search and consume the
        // event; any other action is left to the default handling.
        if ((actionId == 0) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
            searchAddress();
            return true;
        }
        return false;
    }

}
