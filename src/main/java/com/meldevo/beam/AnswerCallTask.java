/*
 * Shows the video call screen's second-call dialog for an incoming session. The session is
 * captured at construction and used when the task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.mmtel.MMtelSession;

class AnswerCallTask extends SafeRunnable {
  final VideoCallActivity activity;
  final MMtelSession session;
  
  AnswerCallTask(VideoCallActivity activity, MMtelSession session) {
    this.activity = activity;
    this.session = session;
  }

  @Override
  public void doRun() {
    activity.showSecondaryCallDialog(session);
  }
}
