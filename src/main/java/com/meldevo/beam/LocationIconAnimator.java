/*
 * Restarts the flashing animation on the location icon of the profile screen. RefreshProfileTask
 * schedules it after the location area is shown.
 */
package com.meldevo.beam;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.meldevo.utils.SafeRunnable;

/**
 * Starts the flash animation on the location icon.
 *
 */
class LocationIconAnimator extends SafeRunnable {
  final RefreshProfileTask parent;

  LocationIconAnimator(RefreshProfileTask parent) {
    this.parent = parent;
  }

  @Override
  public void doRun() {
    ImageView locationIcon = (ImageView)parent.activity.findViewById(R.id.show_address_icon);
    // setBackgroundResource ignores a call with the id that is already set, so clearing to 0 first
    // forces the animation drawable to load again.
    locationIcon.setBackgroundResource(0);
    locationIcon.setBackgroundResource(R.drawable.flash_new_location_share);
    // The cast holds only while that drawable resource is an animation list.
    AnimationDrawable locationAnimation = (AnimationDrawable)locationIcon.getBackground();
    locationAnimation.start();
  }
}
