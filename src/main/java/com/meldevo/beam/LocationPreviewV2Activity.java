/*
 * Shows the user's own stored position on a Google map as a preview, and returns RESULT_OK on
 * share or RESULT_CANCELED on close or on a failed address lookup to the activity that started it
 * for a result. On each resume the map is fetched again from its fragment. The position then comes
 * either from geocoding the buddy's placeType text on the timer thread or straight from the stored
 * latitude and longitude. refreshLocation clears the map, places the single marker through
 * addPoint and markMap, and schedules a follow-up task with the same coordinates. The firstZoom
 * flag makes the first placement jump the camera instantly and later placements animate.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import oblafen.buddylist.Buddy;

public class LocationPreviewV2Activity extends OblafenFragmentActivity implements View.OnClickListener
{
	/**
	 * ARGB colors with alpha 0x33, about 20% opaque; markMap strokes its circle with
	 * colorMeNotShared.
	 */
	private static final int colorOther = Color.parseColor("#33FFA9A9");
	private static final int colorMeNotShared = Color.parseColor("#3360F4FF");
	private static final int colorMeShared = Color.parseColor("#3398ff60");
  
	GoogleMap map;
	private Geocoder geocoder; 
	/**
	 * Stays true until markMap makes its first placement that is not a zoom span, and is never set
	 * back. A later resume therefore animates the camera instead of jumping.
	 */
	private boolean firstZoom = true;
  
  /**
   * Marker template created by initMap with the not-shared icon; addPoint sets its position before
   * each markMap, which reads it back.
   */
  MarkerOptions marker;
  
  /**
   * Opens the preview only when the own buddy has a valid geo position; otherwise nothing starts
   * and the caller gets no result for requestCode.
   */
  public static void start(Activity activity, int requestCode) {   
    if (OblafenController.getInstance().getMyself().geoValid) {
      activity.startActivityForResult(new Intent(activity, LocationPreviewV2Activity.class), requestCode);    
    }
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_preview_v2);
    findViewById(R.id.location_preview_close_btn).setOnClickListener(this);
    findViewById(R.id.location_preview_share_btn).setOnClickListener(this);
    String title = getString(R.string.location_preview_title);
    ((TextView) findViewById(R.id.title)).setText(title);
    
    try 
    {
      // A failure is printed and ignored, so the screen still opens; the map calls that follow
      // guard themselves with their own try blocks.
      MapsInitializer.initialize(this);
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }  
  }
  
  /**
   * Runs on every onResume, so map and marker are replaced each time. Any Throwable while fetching
   * the fragment's map is printed, which leaves the fields as they were, null on the first run.
   */
  private void initMap()
  {
    try
    {
    	map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map)).getMap();
      map.getUiSettings().setZoomControlsEnabled(true);

      marker = new MarkerOptions();
      marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location_notshared));
    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }
  }
  
  @Override
  public void onStart() {
    super.onStart();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Must run before either position path, because refreshLocation and markMap use map and
    // marker.
    initMap();
    
    OblafenController controller = OblafenController.getInstance();
    Buddy myself = controller.getMyself();
    
    // With no valid geo position nothing is drawn, and the screen stays empty until the user
    // closes it.
    if (myself.geoValid) {
      
      // A non-null placeType takes priority over the stored coordinates. It is geocoded as a place
      // name, asking for at most one match, on the timer thread since the lookup goes over the
      // network; the result is shown on the UI thread.
      if ( myself.placeType!=null ) {
        final String loc = myself.placeType;
        final Geocoder coder = new Geocoder(this, Locale.getDefault());
        TaskScheduler.getTimer().schedule(new TimerTask() {
          @Override
          public void run() {
            List<Address> list;
            try {
              list = coder.getFromLocationName(loc, 1);
            } catch (IOException e) {
              list = null;
            }
            final Address address = (list != null && !list.isEmpty()) ? list.get(0) : null;
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (address != null) {
                  refreshLocation( address.getLatitude(), address.getLongitude());
                } else {
                  showAddressError();
                }
              }
            });
          }
        }, 0);
      } else {
        refreshLocation(myself.latitude, myself.longitude);
      }
    }
  }
  
  /**
   * Example: (48.1, 11.5) on the first call clears the map and places the marker there at zoom 15.
   * It then schedules the update task 100 ms later with 48.1 and 11.5. Any Throwable, including a
   * null map, is only printed.
   */
  private void refreshLocation(double latitudeDouble, double longitudeDouble)
  {
    try {
  		map.clear();

      Log.log("LocationPreviewV2Activity: refreshLocation : lat: "+latitudeDouble+" lon: "+longitudeDouble);
      
      // Current location
      LatLng myLatLng = new LatLng(latitudeDouble, longitudeDouble);
      addPoint(myLatLng);
      
      // Runs on the timer thread with the geocoder field and the raw coordinates, not the geocoded
      // address.
      TaskScheduler.getTimer().schedule(new PreviewLocationUpdateTask(geocoder, latitudeDouble, longitudeDouble), 100);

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
   * With isZoomSpan true the camera fits the bounds of the included point with 50 px padding; both
   * callers here pass false.
   */
  private void markMap(boolean isZoomSpan) {
    Log.log("LocationPublishV2Activity: markMap: isZoomSpan=", isZoomSpan);
    map.clear();

    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    // default color
    int markerColor = colorMeNotShared;
    Log.logDebug("LocationPublishV2Activity: markMap: markerColor=", markerColor, ", [other=", colorOther, ", me_shared=", colorMeShared, ", me_not_shared=", colorMeNotShared);

    // Nothing is drawn or added to the bounds unless marker.getPosition() is non-null.
    if (marker != null && marker.getPosition()!=null) {
      map.addMarker(marker);
  
      // The radius is in metres, so the circle marks 100 m around the position, drawn with a 2 px
      // stroke.
      CircleOptions options = new CircleOptions().center(marker.getPosition()).radius(100.0).strokeColor(markerColor).strokeWidth(2.0F);
      map.addCircle(options);
  
      builder.include(marker.getPosition());
    }

    
    if ( isZoomSpan ) {
      LatLngBounds bounds = builder.build();
      map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    } else if ( firstZoom ) {
      firstZoom = false;
      
      // First placement: an instant move to zoom 15 with tilt 10. LocationPreviewCameraTask is
      // then posted to run 700 ms later on the handler.
      CameraPosition pos = new CameraPosition.Builder().target(marker.getPosition()).zoom(15.0F).tilt(10.0F).build();
      map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
      handler.postDelayed(new LocationPreviewCameraTask(this), 700); 
    } else {
      // Later placements animate to a closer zoom of 16 with a steeper tilt of 30.
      CameraPosition pos = new CameraPosition.Builder().target(marker.getPosition()).zoom(16.0F).tilt(30.0F).build();
      map.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
    }
  }
  
  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Shows a toast telling the user that the address is wrong and closes the screen
   */
  private void showAddressError() {
    Toast toast = Toast.makeText(this, getString(R.string.location_preview_address_wrong), Toast.LENGTH_LONG);
    toast.show();
    // Same result code as the close button, so the caller cannot tell a bad address from a cancel.
    setResult(RESULT_CANCELED);
    finish();
  }
  
  @Override 
  public boolean dispatchTouchEvent(MotionEvent mv) 
  {
    return super.dispatchTouchEvent(mv);
  }

  @Override
  public void onDisplayReady() {
  }

  @Override
  public void onClick(View view)
  {
     // Both buttons finish the screen and differ only in the result code; the share case needs no
     // break because it is last.
     switch (view.getId()) 
     {
        case R.id.location_preview_close_btn:
          setResult(RESULT_CANCELED);
          finish();
        break;
        
        case R.id.location_preview_share_btn:
          setResult(RESULT_OK);
          finish();
     }
  }
}
