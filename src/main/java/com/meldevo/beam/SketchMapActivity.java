/*
 * Runs a shared map-sketch session. onCreate binds the map canvas, toolbar and sliding panel, then
 * builds a SketchMapPresenter with them and the session id from the intent. The presenter and both
 * listeners run only between onStart and onStop. The draw and close-draw buttons move the canvas
 * between MAP and DRAW modes and swap which buttons are visible. The marker button opens
 * SearchMapActivity, whose result becomes a marker through the presenter, and the close button
 * leaves the session.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.sketch.ActionCallback;
import com.meldevo.beam.sketch.SketchMapCanvas;
import com.meldevo.beam.sketch.SketchMapPresenter;
import com.meldevo.beam.sketch.SketchMapToolbarView;
import com.meldevo.beam.sketch.drawing.ViewMode;
import com.meldevo.beam.views.SketchSlidingUpPanelLayout;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.session.SessionServiceListener;

public class SketchMapActivity extends FragmentActivity implements View.OnClickListener {

    public static final String TAG = SketchMapActivity.class.getSimpleName();

    private SketchMapCanvas mapCanvas;
    private SketchMapToolbarView toolbar;
    private SketchMapPresenter controller;
    private SketchSlidingUpPanelLayout panelLayout;
    private View closeButton, drawButton, markerButton, closeDrawButton;

    /**
     * Kept as final single instances so onStop removes exactly what onStart added.
     */
    private final ActionCallback canvasListener = new SketchMapListener(this);
    private final SessionServiceListener sessionListener = new SketchMapSessionListener(this);

    String sessionId;

    public static void start(Context context, String sessionId) {
        context.startActivity(createIntent(context, sessionId));
    }

    public static Intent createIntent(Context context, String sessionId) {

        Intent i = new Intent(context, SketchMapActivity.class);
        i.putExtra("com.meldevo.beam.EXTRA_SESSION_ID", sessionId);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_map);

        bindViews();
        setUpController();
    }

    private void bindViews() {

        mapCanvas = (SketchMapCanvas) findViewById(R.id.sketch_map_canvas);
        // The canvas and toolbar are wired to the activity and panel before setUpController hands
        // them to the presenter.
        mapCanvas.setActivity(this);

        panelLayout = (SketchSlidingUpPanelLayout) findViewById(R.id.sketch_sliding_up_layout);

        toolbar = (SketchMapToolbarView) findViewById(R.id.sketch_toolbar);
        toolbar.setPanelLayout(panelLayout);

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        drawButton = findViewById(R.id.draw_btn);
        drawButton.setOnClickListener(this);

        markerButton = findViewById(R.id.marker_btn);
        markerButton.setOnClickListener(this);

        closeDrawButton = findViewById(R.id.close_draw_btn);
        closeDrawButton.setOnClickListener(this);
    }

    private void readSessionId() {
        sessionId = getIntent().getStringExtra("com.meldevo.beam.EXTRA_SESSION_ID");
    }

    public void setUpController() {

        readSessionId();
        controller = new SketchMapPresenter(this, mapCanvas, toolbar, sessionId);
    }

    @Override
    public void onStart() {
        super.onStart();

        controller.start();
        toolbar.addListener(canvasListener);
        OblafenController.getInstance().getSessionService().addSessionServiceListener(sessionListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        controller.stop();
        toolbar.removeListener(canvasListener);
        OblafenController.getInstance().getSessionService().removeSessionServiceListener(sessionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.log(TAG, " onDestroy: ");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                try {
                    // Runs before leaving the session and finishing; any Throwable is printed and
                    // the activity stays open.
                    controller.sendEmptyDirective();
                    OblafenController.getInstance().getSessionService().leaveSession(sessionId);
                    finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case R.id.draw_btn:
                // Only acts in MAP mode, so a second tap while drawing does nothing.
                if (mapCanvas.getMode() == ViewMode.MAP) {

                    // Takes the constant declared after the current mode, wrapping past the last
                    // one; the panel collapses unless that mode is MAP.
                    ViewMode newMode = ViewMode.values()[(mapCanvas.getMode().ordinal() + 1) % ViewMode.values().length];
                    panelLayout.setPanelState(newMode == ViewMode.MAP ? SketchSlidingUpPanelLayout.PanelState.HIDDEN : SketchSlidingUpPanelLayout.PanelState.COLLAPSED);
                    drawButton.setSelected(newMode != ViewMode.MAP);
                    markerButton.setVisibility(newMode == ViewMode.MAP ? View.VISIBLE : View.GONE);
                    // While drawing, the close-draw button replaces the close button, so the
                    // session can't be left from draw mode.
                    closeDrawButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    mapCanvas.setMode(newMode);
                }
                break;

            case R.id.close_draw_btn:
                // Undoes the draw-mode button and panel changes, then moves to the mode declared
                // after DRAW, wrapping past the last.
                if (mapCanvas.getMode() == ViewMode.DRAW) {
                    drawButton.setSelected(false);
                    markerButton.setVisibility(View.VISIBLE);
                    closeDrawButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    panelLayout.setPanelState(SketchSlidingUpPanelLayout.PanelState.HIDDEN);

                    ViewMode newMode = ViewMode.values()[(mapCanvas.getMode().ordinal() + 1) % ViewMode.values().length];
                    mapCanvas.setMode(newMode);
                }
                break;

            case R.id.marker_btn:
                // Request code 0 is matched in onActivityResult.
                startActivityForResult(new Intent(this, SearchMapActivity.class), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.log(TAG, " onActivityResult: requestCode = ", requestCode, " resultCode = ", resultCode, " data = ", data);

        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    String title = data.getStringExtra("TITLE");
                    String snippet = data.getStringExtra("SNIPPET");
                    // A missing coordinate extra falls back to 0.0.
                    double lon = data.getDoubleExtra("LON", 0.0);
                    double lat = data.getDoubleExtra("LAT", 0.0);

                    LatLng position = new LatLng(lat, lon);
                    controller.onNewMarker(title, snippet, position);
                }
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }
}
