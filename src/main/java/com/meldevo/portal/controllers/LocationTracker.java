/*
 * Receives Android location updates and keeps the last position rounded to five decimal places. If
 * a callback is set, each position goes to it. Otherwise, while publishPending is set, the
 * position is published as the user's own presence, but only when the stored own location is
 * invalid or more than 500 m away. release stops updates on the singleton and drops it.
 */
package com.meldevo.portal.controllers;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.meldevo.utils.Log;

import oblafen.buddylist.Buddy;

public class LocationTracker implements LocationListener
{
    /**
     * Null after release().
     */
    private static LocationTracker instance;

    private LocationManager locationManager;
    private LocationListenerCallback listener;
    private boolean publishPending;
    private double latitude;
    private double longitude;

    public static void release()
    {
        // With no instance, release only clears the field.
        if (instance != null)
            instance.stopTracking();
        instance = null;
    }

    private void stopTracking()
    {
        // Listener registration is removed before the references are dropped, so no further
        // updates reach the cleared fields.
        locationManager.removeUpdates(this);
        locationManager = null;
        listener = null;
        Log.log("### LocationManager: released");
    }

    // returns the distance from a given latitude/longitude expressed in meters
    public int distanceMeters(double latitude, double longitude)
    {
        // distanceBetween writes the result in metres into distance[0]. The cast truncates, so
        // 499.9 m becomes 499. The distance is measured from the last stored position, which is
        // 0,0 before any update.
        float[] distance = new float[1];
        Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, distance);
        return (int) distance[0];
    }


    public void onLocationChanged(Location location)
    {
        try
        {
            Log.log("### LocationManager: onLocationChanged");

            // Rounding keeps five decimals: 48.1234567 becomes 4812345.67, then 4812346, then
            // 48.12346.
            latitude = Math.round(location.getLatitude() * 100000.0) / 100000.0;
            longitude = Math.round(location.getLongitude() * 100000.0) / 100000.0;

            Log.log("### LocationManager: onLocationChanged: provider=", location.getProvider(),
                ", lat=", Double.valueOf(latitude), ", lon=", Double.valueOf(longitude));
            // A set callback takes precedence, and presence is published only when no callback is
            // set.
            if (listener == null)
            {
                if (publishPending)
                    publishLocation();
            }
            else
                listener.onLocation(latitude, longitude);
        }
        catch (Throwable e)
        {
          // Catching Throwable keeps a failure here or in the callback from propagating back into
          // the platform's location callback.
          e.printStackTrace();
        }
    }

    public void onProviderDisabled(String provider)
    {
        Log.log("### LocationManager: onProviderDisabled: ", provider);
    }

    public void onProviderEnabled(String provider)
    {
        Log.log("### LocationManager: onProviderEnabled: ", provider);
    }

    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        Log.log("### LocationManager: onStatusChanged: ", provider, ", status: ", Integer.valueOf(status));
    }

    private void publishLocation()
    {
        try
        {
            Log.log("LocationController: publishLocation");
            Buddy me = OblafenController.getInstance().getMyself();
            int distance = distanceMeters(me.latitude, me.longitude);
            Log.log("LocationController: publishLocation: distance=", Integer.valueOf(distance));
            // Publishes when the own stored location is not valid or is more than 500 m away. At
            // 500 m exactly nothing is published.
            if (!me.geoValid || distance > 500)
            {
                me.setGPSLocation(latitude, longitude);
                Log.log("LocationController: publish presence");
                OblafenController.getInstance().publishMyPresence();
            }
        }
        catch (Throwable e)
        {
            Log.logStackTrace(e, new String[] { "LocationController: publishLocation: failed to publish" });
        }
    }
}
