package com.meldevo.beam.sketch;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.R;
import com.meldevo.beam.sketch.drawing.ViewMode;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;

import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The map canvas consists of the google map view on the bottom and the sketch canvas view on top.  this
 * canvas is used with a fragment and relies on the google maps library.
 */
public class SketchMapCanvas extends FrameLayout {
    final static String TAG = SketchMapCanvas.class.getSimpleName();

    /**
     * Markers of the map.
     */
    LinkedHashMap markers;

    /**
     * The default mode of this view
     */
    private static final ViewMode defaultMode = ViewMode.MAP;

    /**
     * Google map instance
     */
    GoogleMap googleMap;

    /**
     * The current mode of this view
     */
    private ViewMode mode = defaultMode;

    /**
     * The queue of events submitted to this canvas thread
     */
    LinkedBlockingQueue directiveQueue;

    /**
     * Background thread that dispatches incoming directives.
     */
    private SketchMapRenderThread updateThread;

    /**
     * The sketch canvas shown on top of the map
     */
    private SketchCanvas sketchCanvas;

    /**
     * The worker that draws the directives of the sketch canvas
     */
    private SketchCanvasDrawer sketchWorker;

    /**
     * Queue of directives for the sketch canvas worker
     */
    private LinkedBlockingQueue queue;

    /**
     * Optional event listener
     */
    SketchMapEventListener listener;

    /**
     * Activity that holds the fragment displaying this canvas
     */
    FragmentActivity activity;

    /**
     * Handler used to post actions to the UI thread.
     */
    Handler handler;

    /**
     * The button that allows a user to center on their location.
     */
    private ImageView myLocationButton;

    /**
     * Specifies whether the map portion of this view is enabled.
     */
    boolean mapEnabled = true;

    /**
     * Listener registered with the map.
     */
    private final com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new SketchLocationListener(this);

    /**
     * This is invoked when the user clicks the center button.
     */
    private final OnClickListener myLocationListener = new SketchLocateClickListener(this);

    /**
     * Listener registered with the map.
     */
    private final com.google.android.gms.maps.GoogleMap.OnMapLongClickListener mapLongClickListener = new SketchLongClickListener(this);

    /**
     * Listener registered with the map.
     */
    private final com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new SketchMarkerClickListener(this);

    /**
     * Listener registered with the map.
     */
    private final com.google.android.gms.maps.GoogleMap.OnCameraChangeListener cameraChangeListener = new SketchCameraChangeListener(this);

    /**
     * The listener interested on sketch points.
     */
    private final SketchPointListener sketchListener = new SketchDrawListener(this);

    /**
     * @see android.view.ViewGroup#ViewGroup(android.content.Context)
     */
    public SketchMapCanvas(Context context) {
        this(context, null);
    }

    /**
     * @see android.view.ViewGroup#ViewGroup(android.content.Context, android.util.AttributeSet)
     */
    public SketchMapCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see android.view.ViewGroup#ViewGroup(android.content.Context, android.util.AttributeSet, int)
     */
    public SketchMapCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // read the default values
            TypedArray a = context.obtainStyledAttributes(attrs, com.meldevo.beam.StyleableAttrs.attrsExpand);
            if (a != null) {
                // Attribute 1 holds a ViewMode ordinal; values outside the enum range make the
                // lookup throw. SketchCanvas reads attributes 0 and 2 of the same set.
                mode = ViewMode.values()[a.getInt(1, defaultMode.ordinal())];
            }
            a.recycle();
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated in the constructor so that onFinishInflate can find its children.
        addView(inflater.inflate(R.layout.sketch_map_canvas, null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets up the map view and all children
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setup button
        myLocationButton = (ImageView) findViewById(R.id.my_location_btn);
        myLocationButton.setOnClickListener(myLocationListener);

        // setup canvas
        sketchCanvas = (SketchCanvas) findViewById(R.id.sketch_canvas);

        // Created during inflation, so posts run on that thread.
        handler = new Handler();

        // queue of directive
        directiveQueue = new LinkedBlockingQueue();
        // The queue is created before the thread starts.
        updateThread = new SketchMapRenderThread(this);
        updateThread.start();

        // The map is insertion-ordered, so iteration follows the order in which markers were
        // added.
        markers = new LinkedHashMap();

        // queue of stroke directive
        queue = new LinkedBlockingQueue();

        // update the visibility of the sketch canvas
        updateVisibility();
    }

    /**
     * @return mode in which this view is currently displayed
     */
    public ViewMode getMode() {
        return mode;
    }

    /**
     * Changes the currently displayed mode.
     */
    public void setMode(ViewMode mode) {
        this.mode = mode;
        updateVisibility();
    }

    /**
     * Hides or shows the sketchCanvas based on the mode.
     */
    private void updateVisibility() {
        // INVISIBLE rather than GONE keeps the sketch canvas laid out with its bounds. While
        // hidden, its onDraw renders nothing and queued directives wait.
        sketchCanvas.setVisibility(mode == ViewMode.MAP ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * This can be called to set the event listener.
     *
     * @param listener the event listener
     */
    public void setListener(SketchMapEventListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the SketchDirective to the queue.
     *
     * @param action SketchDirective to add to the queue
     */
    void enqueueDirective(SketchDirective action) {
        directiveQueue.add(action);
    }

    /**
     * Convenience method used to post a Runnable to the UI thread.
     *
     * @param action the action to handle
     */
    public void postAction(SketchAction action) {
        // The action runs later on the UI thread.
        handler.post(new SketchLoadRunnable(this, action));
    }

    /**
     * Moves the camera to the specified location with a zoom of 10.
     *
     * @param location the location to move to
     */
    void moveCamera(Location location) {
        // Any failure, including googleMap still being null before setActivity, is printed and
        // ignored; the zoom is 10.
        try {
            // move camera to location and zoom
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sets up the Google map portion of this view.
     *
     * @param activity the activity that represents this fragment.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
        setupMap();
    }

    /**
     * Sets up the basic listeners and then sets up the sketch portion
     */
    private void setupMap() {
        // fragment that displays the map view.
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);

        // The activity's fragment manager must hold a SupportMapFragment with id map, or setup
        // fails here.
        googleMap = fragment.getMap();

        // disable map UI settings
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // set up Google play service for maps
        try {
            // A failure here is printed and setup continues with the remaining calls.
            com.google.android.gms.maps.MapsInitializer.initialize(getContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        googleMap.setMyLocationEnabled(true);

        // register the map listeners
        googleMap.setOnMapLongClickListener(mapLongClickListener);
        googleMap.setOnMyLocationChangeListener(myLocationChangeListener);

        // set the map info window adapter
        googleMap.setInfoWindowAdapter(new SketchMarkerInfoAdapter(getContext()));

        googleMap.setOnInfoWindowClickListener(infoWindowClickListener);
        googleMap.setOnCameraChangeListener(cameraChangeListener);

        // add the sketchListener
        sketchCanvas.setListener(sketchListener);

        // set up worker to draw sketch lines
        sketchWorker = sketchCanvas.getWorker(queue);
        // getWorker gives back the canvas's single worker, built with this queue on its first
        // call.
        sketchWorker.start();
    }

    /**
     * This method is called when this canvas is released.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This assumes setActivity has run, since sketchWorker is set only in setupMap. The canvas
        // listener is cleared before the worker stops, so the canvas stops calling into this view.
        updateThread.cancel();
        sketchCanvas.setListener((SketchPointListener) null);
        sketchWorker.stop();
        sketchWorker = null;

    }

    private SketchDirectiveDispatcher2 loader;

    public SketchDirectiveDispatcher2 getLoader(LinkedBlockingQueue coordinateQueue) {
        // The loader is created only on the first call; later calls ignore their queue argument.
        if (loader == null) {
            loader = new SketchDirectiveDispatcher2(coordinateQueue, this);
        }
        return loader;
    }
}
