package com.meldevo.oblafen.mmtel;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;

import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;

/**
 * Finds the engine side of the app's video devices: the VideoIn that takes a camera's frames and
 * the VideoOut that feeds a renderer. MediaServiceImpl creates both with the device, and the
 * latest one of each is the current instance.
 */
final class VideoWrapper {

	private VideoWrapper() {
	}

	/** The VideoIn fed by the camera, or null when there is no camera. */
	static VideoIn getVideoIn(OrientationListener camera) {
		return camera == null ? null : VideoIn.getCurrentInstance();
	}

	/** The VideoOut that feeds the renderer, or null when there is no renderer. */
	static VideoOut getVideoOut(VideoOutput renderer) {
		return renderer == null ? null : VideoOut.getCurrentInstance();
	}
}
