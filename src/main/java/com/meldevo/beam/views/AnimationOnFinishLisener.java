package com.meldevo.beam.views;

/**
 * Told when an AnimationDrawableView has shown its last frame.
 */
public interface AnimationOnFinishLisener {
	void onAnimationFinish();
}
