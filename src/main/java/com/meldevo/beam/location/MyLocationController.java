/*
 * Shows the device's position as a single marker on a map. A position can come from the network
 * provider's last known location (loadLastKnownLocation), from LocationListener callbacks that
 * LocationUpdateTask forwards to the UI thread, or from a long press that MapGestureListener
 * projects into currentPoint. Each position that gets shown passes through showMarkerAt, which
 * clears the overlay, adds one item, animates the map to it and calls the listener's
 * onMarkerPlaced. Touches reach the gesture detector only through onTouch, and only after
 * enableGestures.
 */
package com.meldevo.beam.location;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.meldevo.beam.R;
import com.meldevo.portal.android.views.MapItemizedOverlay;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.List;

public class MyLocationController implements LocationListener {
	final MapActivity activity;
	/**
	 * May be null; every use is guarded by a null check.
	 */
	final MapLocationListener listener;
	final MapView mapView;
	private LocationManager locationManager = null;
	private MapItemizedOverlay itemOverlay = null;
	private List overlays = null;
	private Drawable marker = null;
	/**
	 * Last accepted fix; getCurrentGeoPoint reads it while gestures are off.
	 */
	private Location lastLocation = null;
	/**
	 * Once any GPS fix arrives, later non-GPS fixes are dropped; reset does not clear this flag.
	 */
	private boolean gpsActive = false;
	private boolean gesturesEnabled = false;
	/**
	 * Package-private so MapGestureListener can write it and LongPressTask can read it.
	 */
	GeoPoint currentPoint = null;
	private final GestureDetector gestureDetector;

	public MyLocationController(MapActivity parentActivity, MapView map, MapLocationListener listener) {
		this.gestureDetector = new GestureDetector(new MapGestureListener(this));
		this.activity = parentActivity;
		this.mapView = map;
		this.listener = listener;
		initMap();
	}

	/** Sets up the map view and its marker overlay. */
	private void initMap() {
		mapView.getController().setZoom(18);
		mapView.setBuiltInZoomControls(true);
		overlays = mapView.getOverlays();
		marker = activity.getResources().getDrawable(R.drawable.icon_location_map_maker);
		itemOverlay = new MapItemizedOverlay(marker, marker);
	}

	public void onStart() {

	}

	public void onResume() {
	}

	public void onStop() {
	}

	/**
	 * Leaves the controller idle: updates are unregistered and touches are no longer passed to the
	 * gesture detector.
	 */
	public void start() {
		stopLocationUpdates();
		disableGestures();
	}

	/**
	 * Clearing both values lets loadLastKnownLocation act again, since it runs only when both are
	 * null.
	 */
	public void reset() {
		lastLocation = null;
		currentPoint = null;
	}

	public void loadLastKnownLocation(){
		// Skips the lookup once a fix or a pressed point exists, so a stored position is never
		// overwritten.
		if (lastLocation == null && currentPoint == null) {
			if (locationManager == null) locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			// Any exception from the provider query is caught and printed, and the position stays
			// unset.
			try {
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null && location.hasAccuracy()) {
					lastLocation = location;
					// Degrees are scaled to microdegrees and truncated toward zero, e.g.
					// 48.1371234567 becomes 48137123.
					double lat = lastLocation.getLatitude() * 1E6;
					double lng = lastLocation.getLongitude() * 1E6;
					currentPoint = new GeoPoint((int) lat, (int) lng);
					showLocation(lastLocation);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	public void centerOn(int latitudeE6, int longitudeE6){
		showMarkerAt(latitudeE6, longitudeE6);
	}

	public void stopLocationUpdates() {
		// Does nothing unless a manager was fetched; setting it to null afterwards makes the next
		// load fetch the service again.
		if (locationManager != null) {
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	public void enableGestures() {
		gesturesEnabled = true;
	}

	public void disableGestures() {
		gesturesEnabled = false;
	}

	/**
	 * Returns the pressed point while gestures are on (null if nothing was pressed, even when a
	 * fix exists); otherwise it returns the last fix converted to microdegrees, or null.
	 */
	public GeoPoint getCurrentGeoPoint() {
		GeoPoint geoPoint = null;
		if (gesturesEnabled) geoPoint = currentPoint;
		else {
			if (lastLocation != null) {
				double lat = lastLocation.getLatitude() * 1E6;
				double lng = lastLocation.getLongitude() * 1E6;
				geoPoint = new GeoPoint((int) lat, (int) lng);
			}
		}
		return geoPoint;
	}

	public void onTouch(MotionEvent event) {
		// Touches outside the map, or any touch while gestures are disabled, never reach the
		// detector.
		if (!isTouchOutsideMap(event) && gesturesEnabled) gestureDetector.onTouchEvent(event);
	}

	private boolean isTouchOutsideMap(MotionEvent event) {
		boolean result = true;
		// A map that is not VISIBLE treats every touch as outside.
		if (mapView.getVisibility() == View.VISIBLE) {
			Rect mapRect = new Rect();
			mapView.getGlobalVisibleRect(mapRect);
			result = !mapRect.contains((int) event.getX(), (int) event.getY());
		}
		return result;
	}

	final void showLocation(Location loc) {
		// A null fix or one without accuracy shows an unavailable message instead of a marker.
		if (loc != null && loc.hasAccuracy()) {
			final double lat = loc.getLatitude() * 1E6;
			final double lng = loc.getLongitude() * 1E6;
			showMarkerAt((int) lat, (int) lng);
		} else showUnavailable();
	}

	final void showMarkerAt(int latE6, int longE6) {
		// Clearing the items and detaching the overlay first leaves only the new marker;
		// addOverlayItem attaches the overlay again.
		itemOverlay.clear();
		overlays.remove(itemOverlay);
		placeMarker(latE6, longE6, true);
	}

	private void placeMarker(int lat, int lng, boolean centerAndNotify) {
		GeoPoint point = new GeoPoint(lat, lng);
		// Listener notification is always requested here; only centring depends on the flag.
		addMarker(point, centerAndNotify, true);
	}

	private void addMarker(GeoPoint point, boolean moveToPoint, boolean notifyListener) {
		Log.log("BeamMapController: addPoint: latE6 = ", point.getLatitudeE6(), " longE6 = ", point.getLongitudeE6());
		OverlayItem item = new  OverlayItem(point, activity.getString(R.string.mylocation_me), null);
		addOverlayItem(item, point, moveToPoint, notifyListener);
	}

	/**
	 * Unlike showMarkerAt, this adds without clearing, so several items can accumulate; the
	 * contains check keeps the overlay attached at most once.
	 */
	public void addOverlayItem(OverlayItem item, GeoPoint point, boolean moveToPoint, boolean notifyListener) {
		Log.log("BeamMapController: addPoint: latE6 = ", point.getLatitudeE6(), " longE6 = ", point.getLongitudeE6());
		itemOverlay.addItem(item);
		if (!overlays.contains(itemOverlay)) overlays.add(itemOverlay);
		if (moveToPoint) {
			itemOverlay.setFocus(item);
			Log.log("BeamMapController: addPoint: animateTo");
			mapView.getController().animateTo(point);
		}
		if (listener != null && notifyListener) listener.onMarkerPlaced();
	}

	private void showUnavailable() {
		UIController.showMessage(activity.getString(R.string.mylocation_share), activity.getString(R.string.mylocation_unavailable));
	}

	public void onLocationChanged(Location loc) {
		Log.log("MyLocationActivity: onLocationChanged: ", loc.getLatitude(), " provider : ", loc.getProvider() );
		// Prefers GPS: after one GPS fix, a network fix is ignored and neither stored nor shown.
		if (LocationManager.GPS_PROVIDER.equals(loc.getProvider())) gpsActive = true;
		else if (gpsActive) {
			Log.log("MyLocationActivity: onLocationChanged: ignore location, use GPS instead");
			return;
		}
		// Stored on the calling thread, then drawn on the UI thread by LocationUpdateTask.
		lastLocation = loc;
		activity.runOnUiThread(new LocationUpdateTask(this, loc));
	}

	/**
	 * Provider state changes are ignored.
	 */
	public void onProviderDisabled(String arg0) {
	}

	public void onProviderEnabled(String arg0) {
	}

	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}
}
