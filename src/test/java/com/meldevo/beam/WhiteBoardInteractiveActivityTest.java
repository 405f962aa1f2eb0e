package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.beam.views.WhiteBoardView;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A contact offers an interactive whiteboard: the user is notified, accepts, and the strokes of
 * each side reach the other.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteBoardInteractiveActivityTest {

    private static final String BOB = "sip:+15550002@ims.localhost";
    private static final String WHITEBOARD = "application/vnd.summit.whiteboard";

    private RunningService running;
    private Network network;
    private Application app;

    @Before
    public void setUp() throws Exception {
        network = ImsEngine.network();
        network.addParty(BOB, "Bob");
        running = RunningService.signedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void sessionOfferedToAContactCarriesStrokesBothWays() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteBoardInteractiveActivity.start(chat, BOB);
        WhiteBoardInteractiveActivity board = Robolectric.buildActivity(WhiteBoardInteractiveActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        TextView info = (TextView) board.findViewById(R.id.whiteboard_information_text);
        String connected = app.getString(R.string.whiteboard_interactif_connected_to);
        assertTrue("not answered", running.waitFor(() -> info.getText().toString().startsWith(connected)));
        String sessionId = board.sessionId;

        WhiteBoardView view = (WhiteBoardView) board.findViewById(R.id.whiteboard);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ImsEngine.awaitIdle();
        assertEquals(View.GONE, board.findViewById(R.id.whiteboard_start_drawing).getVisibility());
        boolean sentDown = false;
        for (byte[] data : network.sessionData(sessionId)) {
            sentDown |= new JSONObject(new String(data)).has("onTouchDown");
        }
        assertTrue("stroke not sent", sentDown);

        network.incomingSessionData(sessionId, "{\"onTouchDown\":[0.5,0.5]}".getBytes());
        TextView drawing = (TextView) board.findViewById(R.id.is_drawing_text);
        assertTrue("remote stroke not shown", running.waitFor(() -> drawing.getVisibility() == View.VISIBLE));
    }

    @Test
    public void declinedOfferEndsTheSession() throws Exception {
        String sessionId = network.incomingSession(BOB, WHITEBOARD);
        assertTrue("not announced", running.waitFor(() -> announced(app) != null));
        new OblafenReceiver().onReceive(app, announced(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("not offered", running.waitFor(() -> shadowOf(notifications).getNotification(53762) != null));
        Intent accept = shadowOf(shadowOf(notifications).getNotification(53762).contentIntent).getSavedIntent();

        WhiteboardAcceptanceActivity acceptance = Robolectric.buildActivity(WhiteboardAcceptanceActivity.class, accept).setup().get();
        acceptance.findViewById(R.id.incomingwb_decline_button).performClick();
        ImsEngine.awaitIdle();

        assertTrue(acceptance.isFinishing());
        assertEquals(null, shadowOf(acceptance).getNextStartedActivity());
        // The session is over: the service knows it no more.
        assertEquals(null, android.aidl.nexos.session.ISessionService$Stub.asInterface(
                running.service.onBind(new Intent("com.oblafen.service.gaming"))).getSessionInfo(sessionId));
        assertEquals(null, shadowOf(notifications).getNotification(53762));
    }

    static Intent announced(Application app) {
        // a copy: the service's threads may broadcast meanwhile
        for (Intent i : new java.util.ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if ("com.oblafen.service.session.INCOMING_SESSION".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    public void offeredSessionIsAcceptedAndCarriesStrokesBothWays() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        String sessionId = network.incomingSession(BOB, WHITEBOARD);
        // The service announces the session with a typed broadcast, which Android hands to the
        // receiver the manifest declares for it (Robolectric matches manifest receivers by action
        // only, so the test hands it on).
        assertTrue("not announced", running.waitFor(() -> announced(app) != null));
        new OblafenReceiver().onReceive(app, announced(app));
        assertTrue("not offered", running.waitFor(() -> shadowOf(notifications).getNotification(53762) != null));
        Notification offer = shadowOf(notifications).getNotification(53762);
        Intent accept = shadowOf(offer.contentIntent).getSavedIntent();

        WhiteboardAcceptanceActivity acceptance = Robolectric.buildActivity(WhiteboardAcceptanceActivity.class, accept).setup().get();
        acceptance.findViewById(R.id.incomingwb_accept_button).performClick();
        Intent started = shadowOf(acceptance).getNextStartedActivity();
        assertEquals(WhiteBoardInteractiveActivity.class.getName(), started.getComponent().getClassName());

        WhiteBoardInteractiveActivity board = Robolectric.buildActivity(WhiteBoardInteractiveActivity.class, started).setup().get();
        TextView info = (TextView) board.findViewById(R.id.whiteboard_information_text);
        String connected = app.getString(R.string.whiteboard_interactif_connected_to);
        assertTrue("not connected", running.waitFor(() -> info.getText().toString().startsWith(connected)));
        // The contact's name stands out from the top bar it is drawn on.
        TextView name = (TextView) board.findViewById(R.id.whiteboard_information_remoteText);
        View bar = (View) name.getParent();
        assertTrue("top bar has no colour", bar.getBackground() instanceof ColorDrawable);
        assertTrue("name not readable", Math.abs(Color.luminance(name.getCurrentTextColor())
                - Color.luminance(((ColorDrawable) bar.getBackground()).getColor())) > 0.5f);
        // ... and stands apart from "Connected to".
        assertTrue("name runs into the title", running.waitFor(() -> name.getLeft() > info.getRight() && info.getRight() > 0));

        WhiteBoardView view = (WhiteBoardView) board.findViewById(R.id.whiteboard);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        ImsEngine.awaitIdle();
        boolean sentDown = false;
        for (byte[] data : network.sessionData(sessionId)) {
            JSONObject message = new JSONObject(new String(data));
            if (message.has("onTouchDown")) {
                sentDown = true;
                assertEquals(0.25, message.getJSONArray("onTouchDown").getDouble(0), 1e-6);
            }
        }
        assertTrue("stroke not sent", sentDown);

        Bitmap before = view.exportBitmap();
        network.incomingSessionData(sessionId, "{\"onTouchDown\":[0.1,0.9]}".getBytes());
        for (int i = 2; i <= 9; i++) {
            network.incomingSessionData(sessionId, ("{\"onTouchMove\":[0." + i + ",0.9]}").getBytes());
        }
        network.incomingSessionData(sessionId, "{\"onTouchUp\":[0.9,0.9]}".getBytes());
        ImsEngine.awaitIdle();
        running.waitFor(() -> false, 300);
        Bitmap after = view.exportBitmap();
        assertNotEquals(before.getPixel(100, 180), after.getPixel(100, 180));
    }
}
