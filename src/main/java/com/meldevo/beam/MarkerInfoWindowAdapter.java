/*
 * Supplies info window contents for map markers. getInfoWindow returns null, so the map keeps its
 * default window frame. getInfoContents inflates R.layout.marker and fills it with the marker's
 * title, its snippet and any cached bitmap.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.Log;

class MarkerInfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
    final MyLocationActivity activity;

    MarkerInfoWindowAdapter(MyLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
        View v = activity.getLayoutInflater().inflate(R.layout.marker, null);
        ((TextView) v.findViewById(R.id.marker_title)).setText(marker.getTitle());
        ((TextView) v.findViewById(R.id.marker_snippet)).setText(marker.getSnippet());
        // Bitmaps are looked up by marker title; with none cached, the image view keeps what the
        // layout gives it.
        Bitmap bitmap = activity.markerManager.getBitmap(marker.getTitle());
        if (bitmap != null) {
            ((ImageView) v.findViewById(R.id.marker_image)).setImageBitmap(bitmap);
        }
        Log.log("MyLocationActivity: InfoWindowAdapter: marker.getSnippet() =", marker.getSnippet());
        // Same test MarkerClickListener uses to open the editor, so the edit flag shows exactly
        // where a click opens it.
        if (marker.getTitle().equalsIgnoreCase(activity.myMarkerOptions.getTitle()) && activity.action == 0) {
            v.findViewById(R.id.marker_edit_flag).setVisibility(View.VISIBLE);
        }
        return v;
    }
}
