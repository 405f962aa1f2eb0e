/*
 * Runs a shared map-sketch session. The constructor restores the canvas from the session's stored
 * directive snapshot. start then registers the settings, map and toolbar listeners and starts
 * three workers around two queues: the canvas dispatcher drains the inbound queue into rendering,
 * SketchDataSender drains the outbound queue, and SketchSessionQueue fills the inbound queue from
 * the session. Each local directive passes through enqueueDirective onto both queues. stop undoes
 * start in the same order and must only follow it, because it dereferences the workers that start
 * creates.
 */
package com.meldevo.beam.sketch;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.beam.sketch.drawing.SettingsListener;
import com.meldevo.beam.sketch.drawing.SketchSettings;
import com.meldevo.beam.sketch.model.CloseBuilder;
import com.meldevo.beam.sketch.model.IdBuilder;
import com.meldevo.beam.sketch.model.MarkerBuilder;
import com.meldevo.beam.sketch.model.PointsBuilder;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SketchPoints;
import com.meldevo.beam.sketch.model.SketchSnippet;
import com.meldevo.beam.sketch.model.SketchSnippetBuilder;
import com.meldevo.beam.sketch.model.SketchTitle;
import com.meldevo.beam.sketch.model.SketchTitleBuilder;
import com.meldevo.beam.sketch.xml.SketchXmlCodec;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class SketchMapPresenter {
	public static final String TAG = SketchMapPresenter.class.getSimpleName();

	final SketchMapCanvas mapCanvas;
	/**
	 * Shared singleton settings; the event handler reads the stroke style from it.
	 */
	final SketchSettings sketchManager;
	final Context context;

	/**
	 * The three listeners are created once in the constructor, so the same instances that start
	 * adds are the ones stop removes.
	 */
	private final SketchMapEventListener mapEventListener;
	private final ActionCallback undoListener;
	private final SettingsListener sketchListener;
	private final SketchMapToolbarView toolbar;

	private final String sessionKey;
	/**
	 * inboundQueue feeds local rendering and outboundQueue feeds the sender. Both live across
	 * start and stop cycles and are cleared in stop.
	 */
	private final LinkedBlockingQueue inboundQueue;
	private final LinkedBlockingQueue outboundQueue;

	private SketchDirectiveDispatcher2 canvasThread;
	private SketchDataSender pointThread;
	private SketchSessionQueue reader;

	public SketchMapPresenter(Context context,
							  SketchMapCanvas sketchCanvas,
							  SketchMapToolbarView toolbar,
							  String sessionKey) {
		Log.log(TAG, " <contructor>");
		this.undoListener = new SketchUndoListener(this);
		this.mapEventListener = new SketchMapEventHandler(this);
		this.sketchListener = new CanvasSettingListener(this);
		this.context = context;
		this.sessionKey = sessionKey;
		this.sketchManager = SketchSettings.getInstance();
		this.inboundQueue = new LinkedBlockingQueue();
		this.outboundQueue = new LinkedBlockingQueue();
		this.mapCanvas = sketchCanvas;
		this.toolbar = toolbar;
		// The toolbar gets the session key before any listener is attached to it.
		this.toolbar.setSketchId(this.sessionKey);
		// The snapshot is posted to the canvas here, before start has created any worker.
		resetCanvasFromFile();
	}

	public void start() {
		Log.log(TAG, " start: ");
		sketchManager.addListener(sketchListener);
		mapCanvas.setListener(mapEventListener);
		toolbar.addListener(undoListener);

		// The loader the canvas returns is a SketchDirectiveDispatcher2 over the inbound queue.
		canvasThread = mapCanvas.getLoader(inboundQueue);
		canvasThread.start();

		this.pointThread = new SketchDataSender(outboundQueue, sessionKey);
		this.pointThread.start();

		this.reader = new SketchSessionQueue(inboundQueue, sessionKey);
		this.reader.start();
	}

	public void stop() {
		Log.log(TAG, " stop: ");
		sketchManager.removeListener(sketchListener);
		// A null listener stops the canvas callbacks, since the canvas listeners check for null
		// before each call.
		mapCanvas.setListener(null);
		toolbar.removeListener(undoListener);

		canvasThread.stop();
		canvasThread = null;

		this.pointThread.stop();
		this.pointThread = null;

		this.reader.stop();
		this.reader = null;

		// Pending directives are discarded so that a later start does not replay them.
		inboundQueue.clear();
		outboundQueue.clear();
	}

	public void onNewMarker(String title, String snippet, LatLng latLng) {
		Log.log(TAG, " onNewMarker:");
		// Title and snippet come from the address lookup in the event handler. Each call gets a
		// fresh random UUID, so repeated long presses at the same spot still give distinct marker
		// ids.
		SketchTitle sketchTitle = new SketchTitleBuilder().setTitle(title).build();
		SketchSnippet sketchSnippet = new SketchSnippetBuilder().setTitle(snippet).build();
		SketchPoints sketchPoints = new PointsBuilder().addPoint(latLng.latitude, latLng.longitude).build();

		MarkerBuilder markerBuilder = new MarkerBuilder();
		markerBuilder.setTimestamp(System.currentTimeMillis());
		markerBuilder.setKind(0);
		markerBuilder.setMarkerId(new IdBuilder().setUuid(UUID.randomUUID().toString()).build());
		markerBuilder.setTitle(sketchTitle);
		markerBuilder.setSnippet(sketchSnippet);
		markerBuilder.setPoints(sketchPoints);

		SketchDirective sketchDirective = markerBuilder.createMarker();
		enqueueDirective(sketchDirective);
	}

	private void resetCanvasFromFile() {
		try {
			// Here the snapshot comes back as an XML string rather than a file path. A null
			// snapshot is logged as length 0, and any parse failure is caught, so construction
			// still completes.
			String snapshot = OblafenController.getInstance().getSessionService().getSketchDirectives(sessionKey);
			Log.log(TAG, " resetSketchCanvas: value = ", (snapshot != null ? snapshot.length() : 0));
			SketchAction sketch = (SketchAction)SketchXmlCodec.fromXml(snapshot);
			mapCanvas.postAction(sketch);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	// ========================================================================
	// Drawing stuff
	// ========================================================================

	final void enqueueDirective(SketchDirective sketchDirective) {
		// Outbound first, then inbound. Both are LinkedBlockingQueues created without a capacity,
		// so add does not block.
		outboundQueue.add(sketchDirective);
		inboundQueue.add(sketchDirective);
	}

	public void sendEmptyDirective() {
		// Builds a close directive with the current time and kind 0, queued like any local
		// directive so it goes to both queues.
		CloseBuilder builder = new CloseBuilder();
		builder.setTimestamp(System.currentTimeMillis());
		builder.setKind(0);

		SketchDirective sketchDirective = builder.createClose();
		enqueueDirective(sketchDirective);
	}
}
