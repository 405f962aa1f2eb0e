/*
 * Makes the medical text area of the video call screen visible. The view is looked up by id each
 * time the task runs.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ShowMedicalTextTask extends SafeRunnable {
    final VideoCallActivity activity;
    ShowMedicalTextTask(VideoCallActivity activity) {
      this.activity = activity;
    }
    
    @Override
    public void doRun() {
      activity.findViewById(R.id.video_call_medical_text_area).setVisibility(
          View.VISIBLE);
    }
};
