/*
 * Rotates the five call-control labels of a video call activity with one animation built from a
 * start position.
 */
package com.meldevo.beam;

import android.view.animation.AnimationSet;

import com.meldevo.utils.RotationAnimations;
import com.meldevo.utils.SafeRunnable;

class AnimateButtonsTask extends SafeRunnable {
  final VideoCallActivity activity;
  final int startX;
  final int startY;
  
  AnimateButtonsTask(VideoCallActivity activity, int startX,  int startY) {
    this.activity = activity;
    this.startX = startX;
    this.startY = startY;
  }

  @Override
  public void doRun() {
    // The first two returned values become the two angles of the rotation. The same AnimationSet
    // object is started on every label, so all five turn together.
    float rot[] = RotationAnimations.getRotationDegrees(startX, startY, true);
    AnimationSet rotateAnimation = RotationAnimations.createRotateAnimation(rot[0],
        rot[1]);
    activity.switchCamText.startAnimation(rotateAnimation);
    activity.endText.startAnimation(rotateAnimation);
    activity.removeVideoText.startAnimation(rotateAnimation);
    activity.speakerText.startAnimation(rotateAnimation);
    activity.holdText.startAnimation(rotateAnimation);
  }
}
