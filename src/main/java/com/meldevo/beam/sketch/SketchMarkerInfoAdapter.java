/*
 * Supplies the content view for marker info windows on the Google map, filling the title and
 * snippet from the marker.
 */
package com.meldevo.beam.sketch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.R;

public class SketchMarkerInfoAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

	private final LayoutInflater inflater;

	public SketchMarkerInfoAdapter(Context context) {
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
		// Returning null here makes the map keep its default window frame and call getInfoContents
		// for the inner view.
		return null;
	}

	@Override
	public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
		// A new view is inflated on each call with no parent, and the edit flag is always hidden.
		View popup = inflater.inflate(R.layout.sketch_marker, null);
		((TextView)popup.findViewById(R.id.marker_title)).setText(marker.getTitle());
		((TextView)popup.findViewById(R.id.marker_snippet)).setText(marker.getSnippet());
		View editFlag = popup.findViewById(R.id.marker_edit_flag);
		editFlag.setVisibility(View.GONE);
		return popup;
	}
}
