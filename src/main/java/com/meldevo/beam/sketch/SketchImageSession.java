/*
 * Runs a shared image-sketch session. The constructor restores the canvas from a saved directive
 * file, and start then wires three workers around two queues: the canvas loader drains the inbound
 * queue, SketchDataSender drains the outbound queue, and SketchSessionQueue fills the inbound
 * queue from the session. Local directives go through enqueueDirective onto both queues. stop must
 * only follow start, because it dereferences the workers that start creates. The download button
 * state is recomputed from the session service through updateDownloadButton.
 */
package com.meldevo.beam.sketch;

import android.content.Context;

import com.meldevo.beam.sketch.drawing.DownloadState;
import com.meldevo.beam.sketch.drawing.SyncRole;
import com.meldevo.beam.sketch.model.CloseBuilder;
import com.meldevo.beam.sketch.model.SketchAction;
import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.xml.SketchXmlCodec;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.ImageUtils;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import oblafen.session.SessionService;

public class SketchImageSession {
	public static final String TAG = SketchImageSession.class.getSimpleName();

	final SketchImageCanvas canvas;
	final String sessionKey;

	private final Context context;
	private final LinkedBlockingQueue inboundQueue;
	private final LinkedBlockingQueue outboundQueue;
	private final SketchCallback listener;

	private SketchImageDrawer consumer;
	private SketchDataSender uploader;
	private SketchSessionQueue reader;

	public SketchImageSession(Context context, SketchImageCanvas sketchCanvas, String sessionKey) {
		Log.log(TAG, " <contructor>");
		this.listener = new SketchImageSessionListener(this);
		this.context = context;
		this.sessionKey = sessionKey;
		this.inboundQueue = new LinkedBlockingQueue();
		this.outboundQueue = new LinkedBlockingQueue();
		this.canvas = sketchCanvas;
		resetCanvasFromFile();
	}

	public void start() {
		Log.log(TAG, " start: ");

		try {
			// The local user is MASTER only when its URI equals the session originator's URI. Any
			// exception, including a null session info or originator URI, is caught here and
			// leaves the canvas mode unchanged.
			boolean isOriginator = OblafenController.getInstance().getSessionService().getSessionInfo(sessionKey).originatorUri
					.equals(OblafenController.getInstance().getLocalUserUri());
			canvas.setMode(isOriginator ? SyncRole.MASTER : SyncRole.SLAVE);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}

		canvas.addListener(listener);
		// The button starts as NONE until updateDownloadButton computes a real state.
		canvas.updateDownloadButton(DownloadState.NONE);

		// The canvas supplies a loader bound to the inbound queue, which carries both local
		// directives and those the reader below takes from the session.
		consumer = canvas.getLoader(inboundQueue);
		consumer.start();

		this.uploader = new SketchDataSender(outboundQueue, sessionKey);
		this.uploader.start();

		this.reader = new SketchSessionQueue(inboundQueue, sessionKey);
		this.reader.start();
	}

	public void stop() {
		Log.log(TAG, " stop: ");

		canvas.removeListener(listener);

		consumer.stop();
		consumer = null;

		uploader.stop();
		uploader = null;

		reader.stop();
		reader = null;

		// Clearing after the workers stop discards anything still pending, so a later start does
		// not replay stale directives.
		inboundQueue.clear();
		outboundQueue.clear();
	}

	void updateDownloadButton(String imageId) {
		try {
			Log.log(TAG, " updateDownloadBtn: key = ", imageId);
			SessionService sessionService = OblafenController.getInstance().getSessionService();
			boolean isAllowDownloading = sessionService.isSketchImageDownloadEnabled(sessionKey);
			boolean isDownloaded = sessionService.isSketchImageDownloaded(sessionKey, imageId);
			Log.log(TAG, " updateDownloadBtn: isAllowDownloading = ", isAllowDownloading, ", isDownloaded = ", isDownloaded);
			// Decision order: no images gives NONE whatever the flags are. Otherwise a downloaded
			// image gives DOWNLOADED even when downloading is disabled, and failing that the
			// enable flag picks DOWNLOAD or DOWNLOAD_DISABLED. Example: one image, not downloaded,
			// downloading disabled gives DOWNLOAD_DISABLED. Both service calls run before the
			// count check.
			if (canvas.getImageCount() == 0) {
				canvas.updateDownloadButton(DownloadState.NONE);
			}
			else {
				if (isDownloaded) {
					canvas.updateDownloadButton(DownloadState.DOWNLOADED);
				}
				else {
					if (isAllowDownloading) {
						canvas.updateDownloadButton(DownloadState.DOWNLOAD);
					}
					else {
						canvas.updateDownloadButton(DownloadState.DOWNLOAD_DISABLED);
					}
				}
			}
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void resetCanvasFromFile() {
		try {
			// The snapshot arrives as a file path. The file is read fully and deleted straight
			// after; a failed delete is only printed, and the restore continues.
			String filePath = OblafenController.getInstance().getSessionService().getSketchDirectivesInFile(sessionKey);
			Log.log(TAG, " resetSketchCanvas: file = ", filePath);
			byte[] data = ImageUtils.readFileBytes(filePath);
			try {
				new File(filePath).delete();
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
			// The bytes are decoded with the platform default charset.
			String xml = new String(data);
			SketchAction sketch = (SketchAction)SketchXmlCodec.fromXml(xml);
			Log.logDebug(TAG, " resetSketchCanvas: sketch = ", sketch);
			// Any failure in reading, parsing or the cast leaves the canvas without a restored
			// snapshot, and the constructor still completes.
			canvas.postAction(sketch);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	// ========================================================================
	// Drawing stuff
	// ========================================================================

	void enqueueDirective(SketchDirective sketchDirective) {
		// Each directive goes to the outbound sender queue and to the local inbound queue, so it
		// is sent and also drawn locally.
		outboundQueue.add(sketchDirective);
		inboundQueue.add(sketchDirective);
	}

	public void sendEmptyDirective() {
		// Builds a close directive with the current time and kind 0 and queues it like any local
		// directive.
		CloseBuilder builder = new CloseBuilder();
		builder.setTimestamp(System.currentTimeMillis());
		builder.setKind(0);
		SketchDirective sketchDirective = builder.createClose();
		enqueueDirective(sketchDirective);
	}
}
