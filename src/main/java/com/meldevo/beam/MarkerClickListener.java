/*
 * When an info window is clicked, opens the place editor only for the activity's own marker
 * (matched by title, ignoring case) and only while action is 0. It then hides the window and binds
 * the editor's save and cancel buttons.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;

class MarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener {
    final MyLocationActivity activity;

    MarkerClickListener(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        Log.log("MyLocationActivity: OnInfoWindowClickListener: onInfoWindowClick: marker.getTitle() = ", marker.getTitle());
        if (marker.getTitle().equalsIgnoreCase(activity.myMarkerOptions.getTitle()) && activity.action == 0) {
            activity.animatePlaceEditor(true);
            marker.hideInfoWindow();
            // Listeners are replaced on each such click, so save always acts on the marker clicked
            // last.
            activity.findViewById(R.id.location_place_save_btn).setOnClickListener(new SaveLocationClickListener(this, marker));
            activity.findViewById(R.id.location_place_cancel_btn).setOnClickListener(new CancelLocationClickListener(this));
        }
    }
}
