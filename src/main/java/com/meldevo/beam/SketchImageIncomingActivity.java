/*
 * Asks the user to accept or reject an incoming image-sketch session named by an intent extra. The
 * title shows the username of the session's first participant. The buttons only send accept or
 * reject to the session service; the screen reacts to the following state change, which it hears
 * only between onStart and onStop. State 3 opens SketchImageActivity for the same session and
 * state 4 closes this screen.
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

public class SketchImageIncomingActivity extends Activity implements View.OnClickListener, SessionServiceListener {

    public static final String TAG = SketchImageIncomingActivity.class.getSimpleName();

    private TextView titleView, acceptButton, cancelButton;
    private String sessionId;

    public static void start(Context context, String sessionId) {

        Intent intent = new Intent(context, SketchImageIncomingActivity.class);
        intent.putExtra("com.meldevo.beam.EXTRA_SESSION_ID", sessionId);
        // The new-task flag lets this be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_image_incoming);

        bindViews();
        loadSession();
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

    private void loadSession() {
        sessionId = getIntent().getStringExtra("com.meldevo.beam.EXTRA_SESSION_ID");
        SessionInfo info = OblafenController.getInstance().getSessionService().getSessionInfo(sessionId);
        // Requires the session to be known and to have at least one participant; otherwise the
        // lookup or the index throws.
        titleView.setText(getString(R.string.sketch_image_incoming_desc, new Uri(info.participants[0]).getUsername()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept_btn:
                // Neither button closes the screen itself; closing waits for
                // onSessionStateChanged.
                OblafenController.getInstance().getSessionService().acceptSession(sessionId);
                break;
            case R.id.cancel_btn:
                OblafenController.getInstance().getSessionService().rejectSession(sessionId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSessionReceived(String sessionId, String uri, String mime) {
    }

    @Override
    public void onSessionStateChanged(String tmpSessionId, int state) {

        // Events for other sessions are ignored; the id comparison ignores case.
        if (tmpSessionId.equalsIgnoreCase(sessionId)) {
            if (state == 4) {
                finish();
            } else if (state == 3) {
                // The sketch screen is started before this one finishes, so it takes over the same
                // session id.
                SketchImageActivity.start(this, sessionId);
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
