package com.meldevo.beam.views;

/**
 * Encapsulates a simple ViewDragHelper callback.
 */
public abstract class ViewDragHelper$Callback {
  /**
   * Called when host view dragging state changes.
   *
   * @param state The new dragging state.
   */
  public void onStateChanged(int state) {
    // no op
  }
}
