/*
 * Rotates five of the video share screen's labels and buttons to follow the screen orientation.
 * RotationAnimations turns the given width and height into a pair of angles, one AnimationSet is
 * built from that pair, and the same set is started on each view.
 */
package com.meldevo.beam;

import android.view.animation.AnimationSet;

import com.meldevo.utils.RotationAnimations;
import com.meldevo.utils.SafeRunnable;

class AnimateViewsTask extends SafeRunnable {

	final VideoShareActivity	activity;
	final int					width, height;

	AnimateViewsTask(VideoShareActivity activity, int width, int height) {
		this.activity = activity;
		this.width = width;
		this.height = height;
	}

	@Override
	public void doRun() {

		float[] deg = RotationAnimations.getRotationDegrees(width, height, true);
		AnimationSet animation = RotationAnimations.createRotateAnimation(deg[0], deg[1]);

		activity.findViewById(R.id.videofs_switch_cam_text).startAnimation(animation);
		activity.findViewById(R.id.videofs_end_button).startAnimation(animation);
		activity.findViewById(R.id.videofs_remove_video_text).startAnimation(animation);
		activity.findViewById(R.id.videofs_speaker_text).startAnimation(animation);
		activity.findViewById(R.id.videofs_send_file_text).startAnimation(animation);

	}

}
