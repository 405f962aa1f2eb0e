package com.meldevo.beam;

/**
 * Data Structure for holding profile data
 * 
 */
class ProfileState {
  /**
   * PublishTimerTask copies these three fields onto the own Buddy when publishing.
   */
  String tagLine;
  int presenceStatus;
  String homepageURL;
}
