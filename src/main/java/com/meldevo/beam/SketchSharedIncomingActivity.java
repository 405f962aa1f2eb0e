/*
 * Shows an incoming shared-sketch session and lets the user accept or reject it. onCreate reads
 * the session id from the intent, looks the session up in the session service and uses the first
 * participant's username as the title. The accept and reject buttons only forward the choice to
 * the session service. The screen changes later, through onSessionStateChanged, which listens only
 * between onStart and onStop. For this session, state 4 finishes the screen and state 3 opens
 * SketchSharedActivity before finishing.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.Uri;
import oblafen.session.SessionInfo;
import oblafen.session.SessionServiceListener;

public class SketchSharedIncomingActivity extends Activity implements View.OnClickListener, SessionServiceListener {
  public static final String CLASS_NAME = SketchSharedIncomingActivity.class.getSimpleName();

  private String sessionId;

  private TextView titleView;
  private TextView acceptButton;
  private TextView cancelButton;

  public static void start(Context context, String sessionId) {
    Intent intent = new Intent(context, SketchSharedIncomingActivity.class);
    intent.putExtra("com.meldevo.beam.EXTRA_SESSION_ID", sessionId);
    // FLAG_ACTIVITY_NEW_TASK lets this screen be started from a context that is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sketch_share_incoming);
    bindViews();
    showSessionInfo();
  }

  @Override
  protected void onStart() {
    super.onStart();
    OblafenController.getInstance().getSessionService().addSessionServiceListener(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    OblafenController.getInstance().getSessionService().removeSessionServiceListener(this);
  }

  private void bindViews() {
    titleView = (TextView) findViewById(R.id.title);
    acceptButton = (TextView) findViewById(R.id.accept_btn);
    acceptButton.setOnClickListener(this);
    cancelButton = (TextView) findViewById(R.id.cancel_btn);
    cancelButton.setOnClickListener(this);
  }

  private void showSessionInfo() {
    sessionId = getIntent().getStringExtra("com.meldevo.beam.EXTRA_SESSION_ID");
    SessionInfo info = OblafenController.getInstance().getSessionService().getSessionInfo(sessionId);
    // This line expects the session to be known to the service and to have at least one
    // participant; the first participant supplies the title.
    Uri remote = new Uri(info.participants[0]);

    titleView.setText(remote.getUsername());
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.accept_btn:
        // No screen change happens here; the next step comes only when the resulting state arrives
        // through onSessionStateChanged.
        OblafenController.getInstance().getSessionService().acceptSession(sessionId);
        break;
      case R.id.cancel_btn:
        OblafenController.getInstance().getSessionService().rejectSession(sessionId);
        break;
    }
  }

  @Override
  public void onSessionReceived(String sessionId, String serviceId, String from) {
  }

  @Override
  public void onSessionStateChanged(String activeSessionId, int sessionState) {
    // Ids are compared ignoring case here, whereas the outgoing screens compare them with equals.
    if (activeSessionId.equalsIgnoreCase(sessionId)) {
      if (sessionState == 4) {
        finish();
      } else if (sessionState == 3) {
        // The sketch screen is opened with the same session id before this invitation screen
        // finishes.
        SketchSharedActivity.start(this, sessionId);
        finish();
      }
    }
  }

  @Override
  public void onSessionDataReceived(String sessionId, String from, byte[] data) {
  }

  @Override
  public void onSessionBigDataReceived(String sessionId, String from, String path) {
  }
}
