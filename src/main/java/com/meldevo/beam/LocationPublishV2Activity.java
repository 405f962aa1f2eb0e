/*
 * A location publishing screen on a Google Maps fragment that combines the none, address and map
 * mode choice with its own LocationManager tracking. onCreate builds the views and the map, then
 * setup sets state 1, registers for network and GPS updates, seeds lastLocation from the network
 * provider's last fix and draws it. onLocationChanged stores fixes, favouring GPS once a GPS fix
 * has arrived, and posts UpdateViewTask to the main-thread handler. refreshLocation draws from
 * state: 1 shows the device position, 5 shows selectedLatLng, and each schedules a
 * ReverseGeocodeTask on the timer thread. Share runs PublishV2LocationTask on the timer after 200
 * ms.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

public class LocationPublishV2Activity extends OblafenFragmentActivity 
implements LocationListener, View.OnClickListener, TextView.OnEditorActionListener
{ 
	/**
	 * ARGB colors with alpha 0x33; markMap strokes its circle with colorMeNotShared.
	 */
	private static final int colorOther = Color.parseColor("#33FFA9A9");
	private static final int colorMeNotShared = Color.parseColor("#3360F4FF");
	private static final int colorMeShared = Color.parseColor("#3398ff60");
	
  private Button noLocationButton;
  private ImageButton addressButton;
  private View mapButton;
  /**
   * Set by the first GPS fix and never cleared here, so every later network fix is ignored while
   * the activity lives.
   */
  private boolean gpsActive;
  /**
   * False until onLocationChanged accepts a fix. Until then refreshLocation shows the loading text
   * instead of reverse-geocoding.
   */
  private boolean hasLocation;
  /**
   * Written by startLocationUpdates from the network provider's last fix, which may be null, and
   * by each accepted onLocationChanged.
   */
  public Location lastLocation;
  EditText addressEdit;
    
	GoogleMap map;
  private Geocoder geocoder;
  
  /**
   * The point drawn and reverse-geocoded when state is 5.
   */
  LatLng selectedLatLng;
  private boolean firstZoom = true;
  
  MarkerOptions marker;
  
  /**
   * 0 before setup, 1 for the device position, 5 for selectedLatLng; any other value makes
   * refreshLocation only clear the map.
   */
  int state = 0;

  final Runnable refreshTask = new LocationPublishV2Runnable(this);

  /**
   * Plain start with no precondition or result code, unlike the preview screen.
   */
  public static void start(Context context) {
    context.startActivity(new Intent(context, LocationPublishV2Activity.class));      
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.location_publish_v2);
    findViewById(R.id.location_publish_share_btn).setOnClickListener(this);
    
    addressEdit = (EditText)findViewById(R.id.location_publish_address_edit);
    addressEdit.setOnClickListener(this);
    addressEdit.setOnEditorActionListener(this);
    // Created before initMap and setup, because markMap and onLocationChanged post to this
    // main-looper handler.
    handler = new Handler(getMainLooper());
    
    findViewById(R.id.location_publish_refresh).setOnClickListener(this);
    
    noLocationButton = (Button)findViewById(R.id.location_publish_no_location_btn);
    noLocationButton.setOnClickListener(this);
    addressButton = (ImageButton)findViewById(R.id.location_publish_address_btn);
    addressButton.setOnClickListener(this);
    this.mapButton = findViewById(R.id.location_publish_map_btn);
    findViewById(R.id.location_publish_map_area).setOnClickListener(this);
    mapButton.setOnClickListener(this);

    try 
    {
      MapsInitializer.initialize(this);
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }  
    
    // Order matters: setup draws immediately and needs map and marker from initMap.
    initMap();
    setup();
  }

  private void initMap()
  {
    try
    {
    	map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map)).getMap();
     
      map.getUiSettings().setZoomControlsEnabled(true);

      marker = new MarkerOptions();
      marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_notshared));
      
      // mapCallback is a field initializer, so it already exists here because initializers run at
      // construction, before onCreate.
      map.setOnMapLongClickListener(mapCallback);
    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }
  }
  
  public final com.google.android.gms.maps.GoogleMap.OnMapLongClickListener mapCallback = new MapLongClickListener(this);

  /**
   * geocoder must exist before refreshOnSetup, since refreshLocation hands it to
   * ReverseGeocodeTask. Location callbacks use this main thread's looper and so cannot arrive
   * before setup returns.
   */
  private void setup() {
    // Start location tracking
    state = 1;
    startLocationUpdates();
    
    geocoder = new Geocoder(this);
    
    refreshOnSetup(true);
  }

  private void refreshOnSetup(boolean isSuggestLatest) {
    refreshLocation();
  }

  /**
   * Called from setup and from every onResume, so on launch it runs twice and the dialog check
   * repeats. Each call overwrites lastLocation with the network provider's last fix, or with null
   * if there is none.
   */
  private void startLocationUpdates() {
    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    
    

    Log.log("LocationPublishV2Activity : ", " setupLocation: networkEnabled: ", networkEnabled, " isGPSEnabled ", isGPSEnabled);
    
    if ( dialog != null ) {
      dialog.dismiss();
      dialog = null;
    }
    
    if ( !networkEnabled && !isGPSEnabled ) {
      dialog = BeamDialog.showLocationSettingsDialog(this, true);
    } else if ( !networkEnabled ) {
      dialog = BeamDialog.showMoreLocationSettingsDialog(this);
    }
    
    if (networkEnabled || isGPSEnabled) {
      // Milliseconds and metres: an update needs a move of 15 km.
      final long minTime = 20;
      final float minDistance = 15000;
      try {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
        
        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Example: with state 1 and a fix at (52.5, 13.4) that has accuracy but hasLocation false, the
   * marker goes there and the address shows the loading text. After the first callback the next
   * call schedules reverse geocoding 100 ms later. A fix without accuracy leaves the map and
   * address empty. Any Throwable is only printed.
   */
  final void refreshLocation()
  {
    try {
  		map.clear();

      Log.log("LocationPublishV2Activity: refreshLocation : ");
      TextView addressText = (TextView)findViewById(R.id.address);
      
      if ( state==1 ) {
        // The old address is cleared before the new one or the loading text is set.
        addressText.setText("");
        
        if (lastLocation != null && lastLocation.hasAccuracy()) {
          Log.log("LocationPublishV2Activity: refreshLocation: myLatestLocation : altitude: ", lastLocation.getLatitude(), " longtitude: ", lastLocation.getLongitude());
          // my location
          LatLng myLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
          addPoint(myLatLng);
          
          // Get address from geo code
          if ( !hasLocation ) {
            addressText.setText(getString(R.string.mylocation_loading));
          } else {        
            TaskScheduler.getTimer().schedule(new ReverseGeocodeTask(geocoder, addressText, lastLocation.getLatitude(), lastLocation.getLongitude()), 100);
          }
        }
        
      } else if ( state==5 ) {
        addPoint(selectedLatLng);
        // The selected point is always reverse-geocoded, whatever hasLocation is.
        TaskScheduler.getTimer().schedule(new ReverseGeocodeTask(geocoder, addressText, selectedLatLng.latitude, selectedLatLng.longitude), 100);
      } else if ( state==0 ) {
        
      }
    } catch(Throwable t) {
      t.printStackTrace();
    }
  }
  
  private void addPoint(LatLng latLng) {
    Log.log("LocationPublishV2Activity: addPoint: latLng =", latLng);
    marker.position(latLng);
    markMap(false);
  }

  /**
   * Same camera rules as the preview: isZoomSpan fits bounds with 50 px padding, the first
   * placement jumps to zoom 15 and posts LocationPublishV2CameraTask after 700 ms, and later ones
   * animate to zoom 16 with tilt 30.
   */
  private void markMap(boolean isZoomSpan) {
    Log.log("LocationPublishV2Activity: markMap: isZoomSpan=", isZoomSpan);
    map.clear();

    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    // default color
    int markerColor = colorMeNotShared;
    Log.logDebug("LocationPublishV2Activity: markMap: markerColor=", markerColor, ", [other=", colorOther, ", me_shared=", colorMeShared, ", me_not_shared=", colorMeNotShared);

    if (marker != null && marker.getPosition()!=null) {
      map.addMarker(marker);
      
      // A 100 m radius circle, since CircleOptions radius is in metres.
      CircleOptions options = new CircleOptions().center(marker.getPosition()).radius(100.0).strokeColor(markerColor).strokeWidth(2.0F);
      map.addCircle(options);
  
      builder.include(marker.getPosition());
    }
    
    if ( isZoomSpan ) {
      LatLngBounds bounds = builder.build();
      map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    } else if ( firstZoom ) {
      firstZoom = false;
      
      CameraPosition pos = new CameraPosition.Builder().target(marker.getPosition()).zoom(15.0F).tilt(10.0F).build();
      map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
      handler.postDelayed(new LocationPublishV2CameraTask(this), 700); 
    } else {
      CameraPosition pos = new CameraPosition.Builder().target(marker.getPosition()).zoom(16.0F).tilt(30.0F).build();
      map.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }
  }

  /**
   * Rounds d to nbDigits decimal places; a negative nbDigits leaves d unchanged.
   */
  public static double roundTo(double d, int nbDigits) 
  {
    try 
    {
      if( nbDigits > -1 )
      {
        // Example: roundTo(12.34567, 2) uses 100, rounds 1234.567 to 1235 and returns 12.35. For
        // nbDigits above 18 the long cast clamps to Long.MAX_VALUE.
        long powerOfTen = (long) Math.pow(10, nbDigits);
        double powerOfTenTmp = powerOfTen * d;
        double valueRound = Math.round(powerOfTenTmp);
        d = valueRound / powerOfTen;
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    return d;
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Each resume registers again and may show the settings dialog again; onStop removes the
    // registration.
    startLocationUpdates();
    
    if (mode == -1) {
      // Only the first resume picks mode 0 through onClick; later resumes keep the chosen mode.
      noLocationButton.performClick();
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
  }
  
  int mode = -1;
  
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.location_publish_no_location_btn:
        mode = 0;
        updateMode();
      break;
      case R.id.location_publish_address_btn:
        mode = 1;        
        updateMode();
      break;
      case R.id.location_publish_address_edit:
        mode = 1;        
        updateMode();
      break;
      case R.id.location_publish_map_area:
      case R.id.location_publish_map_btn:
        // Unlike the older screen, map mode switches without checking that a provider is enabled.
        mode = 2;        
        updateMode();
      break;
      case R.id.location_publish_share_btn:
        scheduleShare();
      break;
      case R.id.location_publish_refresh:
        // Refresh forces state 1, dropping any selected point, and redraws from lastLocation.
        state = 1;
        refreshLocation();
      break;
    }
  }
  
  // 0: no location, 1: address, 2: map
  final void updateMode() {
    
    // Same layout rules as the older screen: only mode 2 shows the refresh row, and mode 1 leaves
    // the keyboard as it is.
    if (mode == 0) {

      setBulletState(noLocationButton, true);
      setBulletState(addressButton, false);
      setBulletState(mapButton, false);
      
      noLocationButton.requestFocus();
      hideKeyboard();
      
      findViewById(R.id.location_publish_refresh_sep).setVisibility(View.GONE);
      findViewById(R.id.location_publish_refresh).setVisibility(View.GONE);
      
    } else if (mode == 1) {

      setBulletState(noLocationButton, false);
      setBulletState(addressButton, true);
      setBulletState(mapButton, false);
      
      addressEdit.requestFocus();
      
      findViewById(R.id.location_publish_refresh_sep).setVisibility(View.GONE);
      findViewById(R.id.location_publish_refresh).setVisibility(View.GONE);
      
    } else if (mode == 2) {

      setBulletState(noLocationButton, false);
      setBulletState(addressButton, false);
      setBulletState(mapButton, true);
      
      hideKeyboard();
      mapButton.requestFocus();

      findViewById(R.id.location_publish_refresh_sep).setVisibility(View.VISIBLE);
      findViewById(R.id.location_publish_refresh).setVisibility(View.VISIBLE);
      
    } else {

      setBulletState(noLocationButton, false);
      setBulletState(addressButton, false);
      setBulletState(mapButton, false);
      
      hideKeyboard();
      noLocationButton.requestFocus();

      findViewById(R.id.location_publish_refresh_sep).setVisibility(View.GONE);
      findViewById(R.id.location_publish_refresh).setVisibility(View.GONE);
      
    }
  }

  private void scheduleShare() {
    /** Executed 200ms later */
    TaskScheduler.getTimer().schedule(new PublishV2LocationTask(this), 200);
  }

  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
  }

  /**
   * Button gets a left compound drawable and ImageButton an image; any other view type is left as
   * it is.
   */
  private void setBulletState(Object obj, boolean state) {
    if (obj instanceof Button) {
      if (state) {
        ((Button)obj).setCompoundDrawablesWithIntrinsicBounds(R.drawable.bullet_on, 0, 0, 0);
      } else {
        ((Button)obj).setCompoundDrawablesWithIntrinsicBounds(R.drawable.bullet_off, 0, 0, 0);
      }
    } else if (obj instanceof ImageButton) {
      if (state) {
        ((ImageButton)obj).setImageResource(R.drawable.bullet_on);
      } else {
        ((ImageButton)obj).setImageResource(R.drawable.bullet_off);
      }
    }
  }
  
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    // Also true for a hardware Enter, since IME_NULL has the same value; other actions keep their
    // default handling.
    if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
      hideKeyboard();
      handled = true;
    }
    return handled;
  }

  /**
   * Example: a GPS fix is stored and sets gpsActive; a later network fix is dropped; a network fix
   * before any GPS fix is stored. View work is posted to the handler rather than done here.
   */
  @Override
  public void onLocationChanged(Location location) {
    Log.log("LocationPublishV2Activity: onLocationChanged: ", location.getLatitude(), " provider : ", location.getProvider());
    if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
      gpsActive = true;
    } else {
      if (gpsActive) {
        Log.log("LocationPublishV2Activity: onLocationChanged: ignore location, use GPS instead");
        return;
      }
    }
    
    this.lastLocation = location;
    hasLocation = true;
    
    handler.post(new UpdateViewTask(this));
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // NOTE: not used in this class
  }

  @Override
  public void onProviderEnabled(String provider) {
    // NOTE: not used in this class
  }
  

  @Override
  public void onProviderDisabled(String provider) {
    // NOTE: not used in this class
  }
    
  /**
   * At most one settings dialog is held; startLocationUpdates dismisses it before maybe showing a
   * new one.
   */
  private AlertDialog dialog = null;

}
