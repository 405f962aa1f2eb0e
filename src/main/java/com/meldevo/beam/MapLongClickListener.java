/*
 * Long-press handler on the V2 publish map. It hides the address view, stores the pressed point,
 * passed through roundTo with 5, as selectedLatLng, switches the activity into its chosen-point
 * state, then posts a location refresh.
 */
package com.meldevo.beam;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.meldevo.utils.Log;

class MapLongClickListener implements GoogleMap.OnMapLongClickListener {
    final LocationPublishV2Activity activity;

    MapLongClickListener(LocationPublishV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Log.logDebug("LocationPublishV2Activity: onMapLongClick");
        this.activity.findViewById(R.id.address).setVisibility(View.GONE);
        this.activity.selectedLatLng = new LatLng(LocationPublishV2Activity.roundTo(latLng.latitude, 5), LocationPublishV2Activity.roundTo(latLng.longitude, 5));
        Log.log("MyLocationActivity: onMapLongClickListener:  latLng.latitude=", Double.valueOf(latLng.latitude), " latLng.longitude= ", Double.valueOf(latLng.longitude), ", after parse: ", Double.valueOf(this.activity.selectedLatLng.latitude), " x ", Double.valueOf(this.activity.selectedLatLng.longitude));
        // State 5 makes PublishV2LocationTask take its coordinates from selectedLatLng, and mode 2
        // makes it publish coordinates, not place text.
        this.activity.state = 5;
        this.activity.mode = 2;
        this.activity.updateMode();
        // Posted so the refresh runs on a later pass of the handler's queue, after updateMode has
        // finished.
        this.activity.handler.post(new MapRefreshTask(this));
    }
}
