/*
 * A click handler that closes the remove-video dialog and then refreshes the video call screen's
 * state.
 */
package com.meldevo.beam;

import android.view.View;

class HideAndRefreshListener implements View.OnClickListener {
  final VideoCallActivity activity;
  HideAndRefreshListener(VideoCallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    activity.dismissRemoveVideoDialog();
    activity.refreshState();
  }
}
