/*
 * Shows the user's own location on a map and returns RESULT_OK when the user shares it, or
 * RESULT_CANCELED when the user closes the screen or the address cannot be found. In onResume the
 * map is centred from the user's own buddy entry. It geocodes the place type when one is set, and
 * otherwise uses the stored latitude and longitude. MyLocationController wraps the MapView and
 * receives calls from onStart, onResume and onStop.
 */
package com.meldevo.beam;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapView;
import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.beam.location.MyLocationController;
import com.meldevo.portal.android.OblafenMapActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.TaskScheduler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import oblafen.buddylist.Buddy;

public class LocationPreviewActivity extends OblafenMapActivity implements View.OnClickListener {
	private MyLocationController mapHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_preview);

		MapView mapView = (MapView)findViewById(R.id.location_map);
		mapHelper = new MyLocationController(this, mapView, null);
		findViewById(R.id.location_preview_close_btn).setOnClickListener(this);
		findViewById(R.id.location_preview_share_btn).setOnClickListener(this);
    	OblafenController.getInstance().getMyself();
		BeamPreferenceController.getLong(this, "TIMESTAMP_LOCATION_SET_PREF_NAME", -1L);
    	String titleText = getString(R.string.location_preview_title);
    	TextView titleView = (TextView)findViewById(R.id.title);
    	titleView.setText(titleText);
	}
	
    @Override
    public void onStart() {
        super.onStart();
    	mapHelper.onStart();
    }

	@Override
	public void onResume() {
		super.onResume();
		mapHelper.onStop();
		Buddy buddy = OblafenController.getInstance().getMyself();
		// When the buddy entry has no valid location, the map is not centred at all.
		if (buddy.geoValid) {
			// first try using placetype
	        final String place = buddy.placeType;
	        // The place name is geocoded first, taking one result; no result, a null address or an
	        // IOException shows the error and closes. The lookup goes over the network, so it runs
	        // on the timer thread and its result is shown on the UI thread.
	        if(place != null) {
		        final Geocoder geoCoder = new Geocoder(
		        		this, Locale.getDefault());
		        // A delay of 0 runs the lookup on the shared timer's thread as soon as that thread
		        // is free.
		        TaskScheduler.getTimer().schedule(new TimerTask() {
		        	@Override
		        	public void run() {
		        		List<Address> addresses;
		        		try {
		        			// Asks for at most one match for the place name.
		        			addresses = geoCoder.getFromLocationName(place, 1);
		        		} catch (IOException addressReadException) {
		        			addresses = null;
		        		}
		        		final Address existingAddress = (addresses != null && addresses.size() > 0) ? addresses.get(0) : null;
		        		runOnUiThread(new Runnable() {
		        			@Override
		        			public void run() {
		        				if(existingAddress != null) {
		        					double latitude = existingAddress.getLatitude();
		        					double longitude = existingAddress.getLongitude();
		        					// The map takes integer microdegrees: a latitude of 51.5
		        					// becomes 51500000, and the cast drops any fraction below one
		        					// microdegree.
		        					mapHelper.centerOn((int)(latitude*1e6), (int)(longitude*1e6));
		        				} else {
		        					showAddressError();
		        				}
		        			}
		        		});
		        	}
		        }, 0);
		        // no place type, use coordinates
	        } else {
				double latitude = buddy.latitude; 
				double longitude = buddy.longitude;
    			// The same microdegree conversion is applied to the stored coordinates.
    			mapHelper.centerOn((int)(latitude*1e6), (int)(longitude*1e6));
	        }
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mapHelper.start();
	}

    private void showAddressError() {
    	// A long toast outlives the activity, so the message stays visible after finish.
    	Toast errorNotification = Toast.makeText(this, getString(R.string.location_preview_address_wrong), Toast.LENGTH_LONG);
    	errorNotification.show();    
    	// exit with resultCode==RESULT_CANCELED
    	setResult(RESULT_CANCELED); 
    	finish();
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.location_preview_close_btn == id) {
			// close without any result, like pressed the back key
			setResult(RESULT_CANCELED); 
			finish();
		} else if (R.id.location_preview_share_btn == id) {
			// exit returning result
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Tells the map base class that this screen shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onDisplayReady() {
	}
}
