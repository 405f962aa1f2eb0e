/*
 * Handles the choice made in the session-type dialog. Any session already being monitored is left
 * first. Then, if the activity reports a created session, a new session with the remote party is
 * opened using the chosen type.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.session.SessionService;

class CreateSessionListener implements DialogInterface.OnClickListener {
  final VideoCallActivity activity;
  CreateSessionListener(VideoCallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Any failure is logged and swallowed. If creation fails after the old session was left,
    // monitoredSessionId stays null.
    try {
      Log.log("VideoCallActivity: onClick: create SessionService");
      SessionService sessionService = OblafenController.getInstance().getSessionService();
      if (activity.monitoredSessionId != null) {
        sessionService.leaveSession(activity.monitoredSessionId);
        activity.monitoredSessionId = null;
      }
      if (activity.sessionCreated) {
        String sessionType = null;
        // Item 0 selects medical1, and every other index selects medical2.
        switch (which) {
          case 0:
            sessionType = "application/medical1";
            break;
          default:
            sessionType = "application/medical2";
          break;
        }
        activity.monitoredSessionId = sessionService.createSession(
          new String[] { activity.remoteUri }, sessionType);
        Log.log("VideoCallActivity: onClick: Create SessionService sessionServiceId =",
          activity.monitoredSessionId);
      }
    }
    catch (Exception e) {
      Log.log("VideoCallActivity: onClick: session request failed", String.valueOf(e));
      e.printStackTrace();
    }
  }
}
