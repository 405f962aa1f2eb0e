/*
 * Copies the place editor's name and description text into the activity. It then sets the marker's
 * snippet to the activity's describePlace() result, reopens the marker's info window and closes
 * the editor.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.EditText;

class SaveLocationClickListener implements View.OnClickListener {
    final com.google.android.gms.maps.model.Marker marker;
    final MarkerClickListener listener;

    SaveLocationClickListener(MarkerClickListener listener, com.google.android.gms.maps.model.Marker marker) {
        this.listener = listener;
        this.marker = marker;
    }

    @Override
    public void onClick(View v) {
        // An exception at any step is printed and stops the remaining steps, so the editor can
        // stay open.
        try {
            listener.activity.placeName = ((EditText) listener.activity.findViewById(R.id.location_place_edit)).getText().toString();
            listener.activity.placeDescription = ((EditText) listener.activity.findViewById(R.id.location_desc_edit)).getText().toString();
            marker.setSnippet(listener.activity.describePlace());
            marker.showInfoWindow();
            listener.activity.animatePlaceEditor(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
