/*
 * Translates image-canvas callbacks into slide-show directives queued through the session. It also
 * refreshes the download button after position changes, resets and image download requests.
 */
package com.meldevo.beam.sketch;

import com.meldevo.beam.sketch.model.SketchDirective;
import com.meldevo.beam.sketch.model.SlideShowImageBuilder;
import com.meldevo.beam.sketch.model.SlideShowOptionBuilder;
import com.meldevo.beam.sketch.model.SlideShowPositionBuilder;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

class SketchImageSessionListener implements SketchCallback {
	final SketchImageSession session;

	SketchImageSessionListener(SketchImageSession session) {
		this.session = session;
	}

	@Override
	public void onToggle(boolean isAuto) {
		// The loop flag mirrors the auto toggle; unlike the other builders here, no id or
		// timestamp is set.
		SlideShowOptionBuilder builder = new SlideShowOptionBuilder();
		builder.setLoop(isAuto);
		builder.setKind(0);
		SketchDirective sketchDirective = builder.createSlideShowOption();
		session.enqueueDirective(sketchDirective);
	}

	@Override
	public void onPositionChange(int position) {
		Log.log(SketchImageSession.TAG, " onNewPosition: position = ", position);
		SlideShowPositionBuilder builder = new SlideShowPositionBuilder();
		// Id 0 and kind 0 are fixed, so only the position and the timestamp differ between these
		// directives.
		builder.setId(0L);
		builder.setTimestamp(System.currentTimeMillis());
		builder.setKind(0);
		builder.setPosition(position);
		SketchDirective sketchDirective = builder.createSlideShowPosition();
		session.enqueueDirective(sketchDirective);
		// The button is refreshed for the image now current on the canvas, after the position
		// directive is queued.
		session.updateDownloadButton(session.canvas.getCurrentImageId());
	}

	@Override
	public void onTitleChange(String mimeType) {
		SlideShowImageBuilder builder = new SlideShowImageBuilder();
		builder.setId(0L);
		builder.setTimestamp(System.currentTimeMillis());
		builder.setKind(0);
		builder.setFitMode(0);
		builder.setMimeType(mimeType);
		// The image URL is a fixed literal; only the mime type comes from the caller.
		builder.setImageUrl("Base64");
		SketchDirective sketchDirective = builder.createSlideShowImage();
		session.enqueueDirective(sketchDirective);
	}

	@Override
	public void onStart() {
		try {
			// The close directive is queued before the session is left. An exception from either
			// step is caught and printed.
			session.sendEmptyDirective();
			OblafenController.getInstance().getSessionService().leaveSession(session.sessionKey);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onError(String imageId) {
		// Requests a download of the given image through the session service, then recomputes the
		// button for that same image id.
		OblafenController.getInstance().getSessionService().downloadSketchImage(session.sessionKey, imageId);
		session.updateDownloadButton(imageId);
	}

	@Override
	public void onReset() {
		session.updateDownloadButton(session.canvas.getCurrentImageId());
	}
}
