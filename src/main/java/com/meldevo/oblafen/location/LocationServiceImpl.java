/*
 * Looks up the device's last known position, preferring the GPS provider and falling back to the
 * network provider, and returns null when neither gives one. The service lifecycle hooks do
 * nothing here.
 */
package com.meldevo.oblafen.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.location.LocationService;

/**
 * Access to device location services.
 */
public class LocationServiceImpl extends InternalService implements LocationService {

  /**
   * Constructor
   * @param oblafenClient parent Oblafen client
   */
  public LocationServiceImpl(OblafenClientImpl oblafenClient){
    super(oblafenClient);
  }
  
  // Oblafen Service interface

  @Override
  public String getName() {
    return "location";
  }
  
  @Override
  public void onProvisioned() {
  }

  @Override
  public void onSignIn() {
  }

  @Override
  public void onSignOut() {
  }

  @Override
  public void terminate() {
  }

  // LocationService interface

  @Override
  public Location getLastLocation() {
    Log.log("LocationServiceImpl: getLastLocation");
    Location loc = null;
    // Each provider is queried once to test for a fix and again to fetch it. GPS wins whenever it
    // is enabled and has a cached location. Otherwise network is used, and null is returned when
    // both give nothing.
    if (getLocationByProvider(LocationManager.GPS_PROVIDER) == null) {
      Log.log("LocationServiceImpl: getLastLocation: GPS provider not existing");
      if (getLocationByProvider(LocationManager.NETWORK_PROVIDER) == null) {
        Log.log("LocationServiceImpl: getLastLocation: Network provider not existing: ERROR");
      } else {
        loc = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
      }
    } else {
      loc = getLocationByProvider(LocationManager.GPS_PROVIDER);
    }

    return loc;
  }

  private Location getLocationByProvider(String provider) {
    // The system LocationManager is fetched from the client's context on every call.
    LocationManager locationManager = (LocationManager) oblafenClient.getContext().getSystemService(Context.LOCATION_SERVICE);
    try {
      // A disabled provider yields null without being queried. An IllegalArgumentException is
      // logged and also treated as null.
      if (locationManager.isProviderEnabled(provider)) {
        return locationManager.getLastKnownLocation(provider);
      }
    } catch (IllegalArgumentException e) {
      Log.log("LocationServiceImpl", "Cannot acces Provider " + provider);
    }

    return null;
  }
  
}
