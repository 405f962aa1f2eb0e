/*
 * Listens for my-location updates on the SearchMapActivity map and logs each one. Only while the
 * activity's initialized flag is true does it clear the flag and animate the camera to the
 * reported position at zoom 10. Later updates then leave the camera alone.
 */
package com.meldevo.beam;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.meldevo.utils.Log;

class MyLocationListener
    implements com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener
{
    final SearchMapActivity activity;

    MyLocationListener(SearchMapActivity searchmapactivity)
    {
        activity = searchmapactivity;
    }

    public void onMyLocationChange(Location location)
    {
        Log.log(new Object[] {
            SearchMapActivity.TAG, " onMyLocationChange: location = ", location
        });
        if(activity.initialized)
        {
            // The flag is cleared before animating, so the camera moves only once, even if
            // animateCamera throws below.
            activity.initialized = false;
            try
            {
                activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10F));
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }
}
