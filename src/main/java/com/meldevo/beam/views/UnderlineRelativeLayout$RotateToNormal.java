package com.meldevo.beam.views;

import java.util.TimerTask;

/**
 * Moves rotation 2 degrees toward 0 on each post. From 80 it runs 39 times and then snaps to 0.
 */
class UnderlineRelativeLayout$RotateToNormal extends TimerTask {
  
  UnderlineRelativeLayout layout;
  
  @Override
  public void run() {
    if (layout.swipeLeft)
      layout.rotation+=2;
    else
      layout.rotation-=2;
    
    layout.invalidate();
    // Post again if rotation is not 0
    if (Math.abs(layout.rotation)>2)
      layout.handler.post(this);
    else {
      // Snap rotation to exactly 0
      layout.rotation = 0;
      layout.invalidate();
    }
  }
}
