/*
 * Sets the helper's drag state to 0, releasing its captured view.
 */
package com.meldevo.beam.views;

class ViewDragHelper$IdleRunnable implements Runnable {
  ViewDragHelper helper;

  @Override
  public void run() {
    helper.setDragState(0);
  }
}
