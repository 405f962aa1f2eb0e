/*
 * Lets the user pick how their location is published: no location, a typed address, or a map
 * position on a MapView screen. The int mode holds the choice, and updateMode redraws bullet
 * icons, focus, keyboard and the refresh row from it. Position tracking is delegated to
 * MyLocationController, which receives the lifecycle calls and every touch event and reports
 * through listener. The activity registers itself with LocationManager in setupLocation and
 * removes itself in onStop; its own LocationListener callbacks are empty. Sharing and the UI
 * update run as timer tasks a short delay after a click.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.meldevo.beam.location.MapLocationListener;
import com.meldevo.beam.location.MyLocationController;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.android.OblafenMapActivity;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

public class LocationPublishActivity extends OblafenMapActivity 
implements LocationListener, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
  private Button noLocationButton;
  private ImageButton addressButton;
  private View mapButton;
  EditText addressEdit;
  MyLocationController locationTracker;
  /**
   * At most one settings dialog is held. setupLocation dismisses the old one before maybe showing
   * another, and onStop dismisses it.
   */
  private AlertDialog dialog;
  /**
   * -1 means no choice yet; the first onResume clicks the no-location button, so the screen starts
   * in mode 0.
   */
  int mode = -1;
  /**
   * Both objects hold this activity and exist from construction, before onCreate wires the tracker
   * to listener.
   */
  private final MapLocationListener listener = new LocationPublishListener(this); 
  final Runnable refreshTask = new LocationPublishRunnable(this);
 
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      
    setContentView(R.layout.location_publish);
    // Must follow setContentView because the tracker needs the layout's MapView. onStart,
    // onResume, onStop and dispatchTouchEvent all assume it is non-null.
    locationTracker = new MyLocationController(this, ((MapView)findViewById(R.id.location_map)), listener);
    findViewById(R.id.location_publish_share_btn).setOnClickListener(this);
    addressEdit = (EditText)findViewById(R.id.location_publish_address_edit);
    addressEdit.setOnClickListener(this);
    addressEdit.setOnFocusChangeListener(this);
    addressEdit.setOnEditorActionListener(this);
    
    findViewById(R.id.location_publish_refresh).setOnClickListener(this);
    
    noLocationButton = (Button)findViewById(R.id.location_publish_no_location_btn);
    noLocationButton.setOnClickListener(this);
    addressButton = (ImageButton)findViewById(R.id.location_publish_address_btn);
    addressButton.setOnClickListener(this);
    mapButton = findViewById(R.id.location_publish_map_btn);
    findViewById(R.id.location_publish_map_area).setOnClickListener(this);
    mapButton.setOnClickListener(this);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    locationTracker.onStart();
    // The tracker resets and loads the last known position only if a provider is enabled and both
    // registrations succeeded; otherwise a settings dialog may be shown instead.
    if (setupLocation()) {
      locationTracker.reset();
      locationTracker.loadLastKnownLocation();
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    locationTracker.onResume();
    
    // performClick goes through onClick, so it also schedules UpdateLocationUITask. Later resumes
    // keep whatever mode the user picked.
    if (mode == -1) {
      noLocationButton.performClick();
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    locationTracker.onStop();
    Log.log("LocationPublishActivity: onStop: Remove the GPS service Updates");
    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    // Undoes the requestLocationUpdates calls made by setupLocation, which can run on start, on a
    // map click and on refresh.
    locationManager.removeUpdates(this);
    if ( dialog != null ) {
      dialog.dismiss();
      dialog = null;
    }
  }
  
  @Override
  public void onClick(View view) {
    // The map modes are reached from either the map area or the map button, and they switch only
    // when setupLocation succeeds. Otherwise the mode is unchanged and a dialog may appear.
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
        if (setupLocation()) {
          mode = 2;        
          updateMode();
        }
      break;
      case R.id.location_publish_share_btn:
        scheduleShare();
      break;
      case R.id.location_publish_refresh:
        if (setupLocation()) {
          locationTracker.reset();
          locationTracker.loadLastKnownLocation();
        }
      break;
    }
      
    // Runs after every click, including ids with no case, so the location UI is refreshed on the
    // timer 100 ms later each time.
    TaskScheduler.getTimer().schedule(new UpdateLocationUITask(this, true), 100);
  }
  
  // 0: no location, 1: address, 2: map
  void updateMode() {
    
    // Example: mode 2 turns on only the map bullet, hides the keyboard, focuses the map button and
    // shows the refresh row. Only mode 2 shows that row, and mode 1 leaves the keyboard as it is.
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
  
  @Override
  public void onLocationChanged(Location location) {
    // NOTE: not used in this class
  }

  @Override
  public void onProviderDisabled(String provider) {
    // NOTE: not used in this class
  }

  @Override
  public void onProviderEnabled(String provider) {
    // NOTE: not used in this class
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // NOTE: not used in this class
  }
  
  /**
   * Returns true only when at least one provider is enabled and both registrations return without
   * an exception. A thrown exception is printed and gives false. Both providers off shows the
   * general settings dialog; only the network one off shows the second dialog; network on shows
   * none.
   */
  private boolean setupLocation() {
    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    
    Log.log("LocationPublishActivity : ", " setupLocation: networkEnabled: ", networkEnabled, " isGPSEnabled ", isGPSEnabled);
    
    if ( dialog != null ) {
      dialog.dismiss();
      dialog = null;
    }
    
    if ( !networkEnabled && !isGPSEnabled ) {
      dialog = BeamDialog.showLocationSettingsDialog(this, false);
    } else if ( !networkEnabled ) {
      dialog = BeamDialog.showMoreLocationSettingsDialog(this);
    }
    
    if (networkEnabled || isGPSEnabled) {
      // minTime is in milliseconds and minDistance in metres, so an update needs a move of 15 km.
      final long minTime = 20;
      final float minDistance = 15000;
      try {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
        // If the network registration throws, this GPS registration is skipped too.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return false;
  }
  
  @Override 
  public boolean dispatchTouchEvent(MotionEvent mv) {
    // The tracker sees every touch before normal dispatch; the result is still the default one.
    locationTracker.onTouch(mv);
    return super.dispatchTouchEvent(mv);
  }

  private void scheduleShare() {
    /** Executed 200ms later */
    TaskScheduler.getTimer().schedule(new PublishLocationTask(this), 200);
  }

  /**
   * MapView screens must answer whether a route is shown; this one never shows one.
   */
  protected boolean isRouteDisplayed() {
    return false;
  }

  public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the edit field's window token, so the keyboard hides even when another view has focus.
    imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
  }

  @Override
  public void onDisplayReady()
  {
  }


  /**
   * A Button gets the bullet as its left compound drawable and an ImageButton gets it as its
   * image; any other view type is left unchanged. ImageButton is not a Button subclass, so the
   * order of the checks does not matter.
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
  public void onFocusChange(View view, boolean hasFocus) {
    Log.logDebug("LocationPublishActivity: onFocusChange: hasFocus=", hasFocus);
  }
  
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    // IME_ACTION_UNSPECIFIED equals IME_NULL, which the platform also passes for a hardware Enter.
    // Such an action hides the keyboard and is consumed, while other actions keep their default
    // handling.
    if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
      hideKeyboard();
      handled = true;
    }
    return handled;
  }

  
}
