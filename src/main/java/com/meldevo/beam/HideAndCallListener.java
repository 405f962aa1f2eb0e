/*
 * Closes the remove-video dialog, then removes video with the flags true, false. What the flags
 * mean is decided inside removeVideo.
 */
package com.meldevo.beam;

import android.view.View;

class HideAndCallListener implements View.OnClickListener {
    final VideoCallActivity activity;
    HideAndCallListener(VideoCallActivity activity) {
      this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
      activity.dismissRemoveVideoDialog();
      activity.removeVideo(true, false);
    }
  }
