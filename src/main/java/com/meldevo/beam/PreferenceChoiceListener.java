/*
 * Handles the check boxes of a multi-choice dialog on the video call screen. Only item 0 is acted
 * on; it stores the show-video-info preference and applies it at once.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamPreferenceController;

class PreferenceChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final VideoCallActivity activity;
    PreferenceChoiceListener(VideoCallActivity activity) {
      this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog,
        final int which, boolean isChecked) {
      if (which == 0) {
        try {
          BeamPreferenceController.putBoolean(activity.getContext(),
              "PREF_DISPLAY_VIDEOCALL_INFO", isChecked);
          // The preference is saved first. Checking then shows the info and starts debug stats,
          // and unchecking hides it and stops them. Any exception is printed and ignored.
          if (isChecked) {
            activity.setVideoInfoShown(true);
            activity.startDebugStats();

          } else {
            activity.setVideoInfoShown(false);
            activity.stopDebugStats();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
}
