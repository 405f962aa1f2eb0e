/*
 * Turns map canvas events into directives queued on the presenter. Strokes become draw directives,
 * visible-area changes become bounds, location fixes become user directives, and marker requests
 * become markers after the address lookup. Marker removal goes through a confirmation dialog whose
 * OK button queues the remove directive.
 */
package com.meldevo.beam.sketch;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.R;
import com.meldevo.beam.sketch.model.BoundsBuilder;
import com.meldevo.beam.sketch.model.DrawBuilder;
import com.meldevo.beam.sketch.model.PointsBuilder;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchDtvDraw;
import com.meldevo.beam.sketch.model.SketchDtvMarker;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.model.UserBuilder;
import com.meldevo.tool.AddressTool;
import com.meldevo.utils.Log;

class SketchMapEventHandler implements SketchMapEventListener {
	final SketchMapPresenter presenter;

	SketchMapEventHandler(SketchMapPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onNewDraw(SketchPoints sketchPoints) {
		Log.log(SketchMapPresenter.TAG, " onNewDraw: sketchPoints = ", sketchPoints);
		DrawBuilder builder = new DrawBuilder();
		builder.setPoints(sketchPoints);
		// The style values are read from the shared SketchSettings at the moment of the draw; the
		// width is always 0.
		builder.setTool(presenter.sketchManager.getDrawColor());
		builder.setWidth(0);
		builder.setColor(presenter.sketchManager.getDrawSize());
		builder.setTimestamp(System.currentTimeMillis());
		builder.setKind(0);

		SketchDtvDraw sketchDirective = builder.createDraw();
		presenter.enqueueDirective(sketchDirective);
	}

	@Override
	public void onVisibleRegionChanged(LatLng[] visibleArea) {
		BoundsBuilder builder = new BoundsBuilder();
		// The timestamp and kind are set again on every pass, so the time of the last corner wins.
		// Corners are added in array order. With an empty array, no timestamp or kind is set
		// before createBounds.
		for (LatLng latLng : visibleArea) {
			builder.setTimestamp(System.currentTimeMillis());
			builder.setKind(0);
			builder.addPoint(latLng.latitude, latLng.longitude);
		}
		SketchDirective sketchDirective = builder.createBounds();
		presenter.enqueueDirective(sketchDirective);
	}

	@Override
	public void confirmMarkerRemoval(SketchDtvMarker marker) {
		// The dialog is built with the presenter's context. The remove listener keeps the marker,
		// so the OK click knows which id to remove.
		AlertDialog.Builder builder = new AlertDialog.Builder(presenter.context);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setMessage("Do you want to remove the marker ?");
		builder.setPositiveButton(R.string.dialog_ok, new SketchMarkerRemoveListener(this, marker));
		builder.setNegativeButton(R.string.dialog_cancel, new SketchCancelListener(this));
		builder.create().show();
	}

	@Override
	public void onNewMarkerRequested(LatLng latLng) {
		// Both address lookups run on the calling thread before the marker is built: the title
		// gets the first address line and the snippet gets the full address.
		Context context = presenter.mapCanvas.getContext();
		String title = AddressTool.getFirstLineAddress(context, latLng.latitude, latLng.longitude);
		String snippet = AddressTool.getFullAddress(context, latLng.latitude, latLng.longitude);
		presenter.onNewMarker(title, snippet, latLng);
	}

	@Override
	public void onNewPolylinePoint(LatLng latLng) {
		UserBuilder builder = new UserBuilder();
		builder.setTimestamp(System.currentTimeMillis());
		builder.setKind(0);
		// A SketchPoints holding a single point is built for each fix.
		builder.setPoints(new PointsBuilder().addPoint(latLng.latitude, latLng.longitude).build());
		presenter.enqueueDirective(builder.createUser());
	}
}
