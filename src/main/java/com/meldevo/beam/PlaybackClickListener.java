/*
 * A click handler that only closes the remove-video dialog on the video call screen and changes
 * nothing else.
 */
package com.meldevo.beam;

import android.view.View;

class PlaybackClickListener implements View.OnClickListener {
  final VideoCallActivity activity;
  PlaybackClickListener(VideoCallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    activity.dismissRemoveVideoDialog();
  }
}
