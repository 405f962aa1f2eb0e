/*
 * Starts an outgoing sketch-map session to one remote address and closes once that session reaches
 * a deciding state. onCreate binds the description view and reads the target URI from the intent.
 * It takes the title from the matching contact's display name, or from the URI's username when no
 * contact matches. The first onStart shows that title and creates the session, keeping the
 * returned id. The activity listens to the session service only between onStart and onStop, and
 * onSessionStateChanged acts only on its own id: state 3 opens SketchMapActivity and finishes,
 * while state 4 only finishes.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;

import oblafen.Uri;
import oblafen.session.SessionInfo;
import oblafen.session.SessionServiceListener;

public class SketchMapOutgoingActivity extends Activity implements SessionServiceListener {
  public static final String CLASS_NAME = SketchMapOutgoingActivity.class.getSimpleName();

  private Uri uri;
  private String title;
  private String sessionId;

  private TextView descriptionView;

  /**
   * The uri string given here becomes the single participant passed to createSession later.
   */
  public static void start(Context context, String uri) {
    context.startActivity(createIntent(context, uri));
  }

  public static Intent createIntent(Context context, String uri) {
    Intent intent = new Intent(context, SketchMapOutgoingActivity.class);
    intent.putExtra("com.meldevo.beam.EXTRA_URI", uri);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sketch_map_outgoing);
    bindViews();
    // This must run in onCreate, before the first onStart, because requestSession there reads both
    // uri and title.
    readIntentData();
  }

  @Override
  protected void onStart() {
    super.onStart();
    OblafenController.getInstance().getSessionService().addSessionServiceListener(this);
    // A session is created only once, so coming back to the screen keeps the existing sessionId.
    if (sessionId == null) {
      requestSession();
    } else {
      // A state change while stopped reached no listener, so the session's current state is
      // replayed.
      SessionInfo info = OblafenController.getInstance().getSessionService().getSessionInfo(sessionId);
      if (info != null) {
        // The stored state is fed through the normal handler, so a session that reached state 3 or
        // 4 while the screen was stopped is acted on here.
        onSessionStateChanged(sessionId, info.state);
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    OblafenController.getInstance().getSessionService().removeSessionServiceListener(this);
  }

  private void bindViews() {
    descriptionView = (TextView) findViewById(R.id.description);
  }

  private void readIntentData() {
    uri = new Uri(getIntent().getStringExtra("com.meldevo.beam.EXTRA_URI"));
    Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), uri);
    if (contact != null) {
      title = contact.displayName;
    } else {
      title = uri.getUsername();
    }
  }

  private void requestSession() {
    descriptionView.setText(getString(R.string.sketch_map_dialog_desc, title));
    // The returned id is the only key onSessionStateChanged matches; while it is null, every
    // incoming state event fails the equals check and is ignored.
    sessionId = OblafenController.getInstance().getSessionService()
        .createSession(new String[]{ uri.getUri() }, "application/vnd.summit.sketch.map");
  }

  @Override
  public void onSessionReceived(String sessionId, String serviceId, String from) {
  }

  @Override
  public void onSessionStateChanged(String activeSessionId, int sessionState) {
    // All sessions share the same listener list, so events for other session ids are filtered out
    // here.
    if (activeSessionId.equals(sessionId)) {
      if (sessionState == 3) {
        // The sketch screen receives the same session id, and finishing afterwards drops this
        // waiting screen from the back stack.
        SketchMapActivity.start(this, sessionId);
        finish();
      } else if (sessionState == 4) {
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
