/*
 * Tracks a drag state and the captured view, and reports state changes to the callback.
 */
package com.meldevo.beam.views;

import android.view.View;
import android.view.animation.Interpolator;

public class ViewDragHelper {
  // Quintic ease-out curve
  private static final Interpolator EASE_OUT_INTERPOLATOR = new Interpolator() {
    @Override
    public float getInterpolation(float input) {
      // (t-1)^5 + 1 maps 0 to 0 and 1 to 1 and rises fast early on: an input of 0.5 gives 0.96875.
      float shifted = input - 1.0f;
      return shifted * (shifted * shifted * shifted * shifted) + 1.0f;
    }
  };
  private View capturedView;
  private int dragState;
  private ViewDragHelper$Callback callback;

  void setDragState(int state) {
    // Repeating the current state neither notifies the callback nor clears the view.
    if (dragState != state) {
      dragState = state;
      callback.onStateChanged(state);
      // Idle state releases the captured view
      if (state == 0) {
        capturedView = null;
      }
    }
  }
}
