/*
 * Starts an outgoing shared-sketch session to one remote address and hands over to
 * SketchSharedActivity once the session reaches state 3. onCreate binds the description view and
 * reads the target URI from the intent. It sets the title from a matching contact's display name,
 * or from the URI's username when no contact matches. The first onStart shows the title and
 * creates a session with the sketch-share content type, keeping its id. Session events are
 * received only between onStart and onStop and are acted on only for that id: state 3 opens the
 * sketch screen and finishes, while state 4 only finishes.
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

public class SketchSharedOutgoingActivity extends Activity implements SessionServiceListener {
  public static final String CLASS_NAME = SketchSharedOutgoingActivity.class.getSimpleName();

  private Uri uri;
  private String title;
  private String sessionId;

  private TextView descriptionView;

  public static void start(Context context, String uri) {
    // The uri string becomes the one element of the participant array passed to createSession.
    context.startActivity(createIntent(context, uri));
  }

  public static Intent createIntent(Context context, String uri) {
    Intent intent = new Intent(context, SketchSharedOutgoingActivity.class);
    intent.putExtra("com.meldevo.beam.EXTRA_URI", uri);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sketch_share_outgoing);
    bindViews();
    // This must run before the first onStart, because requestSession reads both uri and title.
    readIntentData();
  }

  @Override
  protected void onStart() {
    super.onStart();
    OblafenController.getInstance().getSessionService().addSessionServiceListener(this);
    // The session is created only on the first onStart, so returning to the screen keeps the
    // pending sessionId.
    if (sessionId == null) {
      requestSession();
    } else {
      // A state change while stopped reached no listener, so the session's current state is
      // replayed.
      SessionInfo info = OblafenController.getInstance().getSessionService().getSessionInfo(sessionId);
      if (info != null) {
        // The stored state is routed through the same handler a live event would use, so a state 3
        // or 4 reached while stopped still moves or closes the screen.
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
    // The description reuses the sketch-map description string, formatted with the title.
    descriptionView.setText(getString(R.string.sketch_map_dialog_desc, title));
    // Until this id is set, onSessionStateChanged matches no event, because equals against null is
    // false.
    sessionId = OblafenController.getInstance().getSessionService()
        .createSession(new String[]{ uri.getUri() }, "application/vnd.summit.sketch.share");
  }

  @Override
  public void onSessionReceived(String sessionId, String serviceId, String from) {
    
  }

  @Override
  public void onSessionStateChanged(String activeSessionId, int sessionState) {
    // The listener list is shared by all sessions, so only events carrying this screen's own id
    // are handled.
    if (activeSessionId.equals(sessionId)) {
      if (sessionState == 3) {
        // The id is passed on so the sketch screen works on the same session, and finish removes
        // this waiting screen.
        SketchSharedActivity.start(this, sessionId);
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
