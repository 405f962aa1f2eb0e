/*
 * Starts an outgoing image-sketch session to the URI passed as an extra and waits for the other
 * side. The display name comes from the matching contact, or from the URI's username when there is
 * none. The first onStart creates the session; later starts replay its current state instead.
 * State 3 opens SketchImageActivity for the session and state 4 closes this screen.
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

public class SketchImageOutgoingActivity extends Activity implements SessionServiceListener {

    public static final String TAG = SketchImageOutgoingActivity.class.getSimpleName();

    private TextView descriptionView;
    private Uri uri;
    private String sessionId, displayName;

    public static void start(Context context, String uri) {

        Intent i = createIntent(context, uri);
        context.startActivity(i);
    }

    public static Intent createIntent(Context context, String uri) {

        Intent i = new Intent(context, SketchImageOutgoingActivity.class);
        i.putExtra("com.meldevo.beam.EXTRA_URI", uri);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_image_outgoing);

        bindViews();
        loadUri();
    }

    @Override
    protected void onStart() {
        super.onStart();

        OblafenController.getInstance().getSessionService().addSessionServiceListener(this);
        // The listener is added before the session is created. Only the first onStart creates a
        // session; later ones keep sessionId.
        if (sessionId == null) {
            startSession();
        } else {
            // A state change while stopped reached no listener, so the session's current state is
            // replayed.
            SessionInfo info = OblafenController.getInstance().getSessionService().getSessionInfo(sessionId);
            if (info != null) {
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

    private void loadUri() {

        uri = new Uri(getIntent().getStringExtra("com.meldevo.beam.EXTRA_URI"));

        // Without a matching contact, the username part of the URI is shown instead.
        Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), uri);

        if (contact != null) {
            displayName = contact.displayName;
        } else {
            displayName = uri.getUsername();
        }
    }

    private void startSession() {

        descriptionView.setText(getString(R.string.sketch_map_dialog_desc, displayName));
        // The session has the single target URI as its only participant and the sketch-image mime
        // type; the returned id is what later state events are matched against.
        sessionId = OblafenController.getInstance().getSessionService().createSession(new String[]{uri.toString()}, "application/vnd.summit.sketch.image");
    }

    @Override
    public void onSessionReceived(String sessionId, String serviceId, String from) {
    }

    @Override
    public void onSessionStateChanged(String tmpSessionId, int state) {

        // Plain equals, unlike the incoming screens; before startSession assigns sessionId,
        // equals(null) is false, so early events are ignored.
        if (tmpSessionId.equals(sessionId)) {
            if (state == 3) {
                SketchImageActivity.start(this, sessionId);
                finish();
            } else if (state == 4) {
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
