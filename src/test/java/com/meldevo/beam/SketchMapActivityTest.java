package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.beam.sketch.model.DrawBuilder;
import com.meldevo.beam.sketch.model.PointsBuilder;
import com.meldevo.beam.sketch.xml.SketchXmlCodec;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A map sketch with a contact: the session is set up, and the strokes of each side reach the
 * other.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchMapActivityTest {

    private static final String BOB = "sip:+15550002@ims.localhost";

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
    public void outgoingSketchCarriesStrokesBothWays() throws Exception {
        SketchMapOutgoingActivity waiting = Robolectric.buildActivity(SketchMapOutgoingActivity.class,
                new Intent(app, SketchMapOutgoingActivity.class).putExtra("com.meldevo.beam.EXTRA_URI", BOB)).setup().get();
        assertTrue("not connected", running.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null));
        Intent next = shadowOf(waiting).getNextStartedActivity();
        assertEquals(SketchMapActivity.class.getName(), next.getComponent().getClassName());
        SketchMapActivity sketch = Robolectric.buildActivity(SketchMapActivity.class, next).setup().get();
        String sessionId = sketch.sessionId;

        sketch.findViewById(R.id.draw_btn).performClick();
        SketchSharedActivityTest.strokeOnScreen(sketch, sketch.findViewById(R.id.sketch_canvas));
        assertTrue("stroke not sent", running.waitFor(() -> sent(sessionId).contains("<drawing")));

        // Bob draws a line across Paris (points in latitude and longitude on a map sketch).
        // (The user's own stroke may reach the map meanwhile: Bob's is told by its points.)
        DrawBuilder bobsStroke = new DrawBuilder().setColor(4).setTool("#FF0000FF").setWidth(0)
                .setPoints(new PointsBuilder().addPoint(48.85, 2.30).addPoint(48.86, 2.35).build());
        network.incomingSessionData(sessionId, SketchXmlCodec.directiveToXml(bobsStroke.createDraw()).getBytes());
        assertTrue("stroke not drawn", running.waitFor(() -> map(sketch).getPolylines().stream().anyMatch(line ->
                line.getPoints().size() == 2 && Math.abs(line.getPoints().get(1).latitude - 48.86) < 1e-6
                        && Math.abs(line.getPoints().get(1).longitude - 2.35) < 1e-6)));
    }

    @Test
    public void incomingSketchIsAcceptedAndCarriesStrokesBothWays() throws Exception {
        String sessionId = network.incomingSession(BOB, "application/vnd.summit.sketch.map");
        // The service announces the session with a typed broadcast, which Android hands to the
        // receiver the manifest declares for it (Robolectric matches manifest receivers by action
        // only, so the test hands it on).
        assertTrue("not announced", running.waitFor(() -> WhiteBoardInteractiveActivityTest.announced(app) != null));
        new OblafenReceiver().onReceive(app, WhiteBoardInteractiveActivityTest.announced(app));
        assertTrue("not offered", running.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(SketchMapIncomingActivity.class.getName(), offer.getComponent().getClassName());

        SketchMapIncomingActivity incoming = Robolectric.buildActivity(SketchMapIncomingActivity.class, offer).setup().get();
        incoming.findViewById(R.id.accept_btn).performClick();
        assertTrue("not accepted", running.waitFor(() -> shadowOf(incoming).peekNextStartedActivity() != null));
        SketchMapActivity sketch = Robolectric.buildActivity(SketchMapActivity.class,
                shadowOf(incoming).getNextStartedActivity()).setup().get();
        assertEquals(sessionId, sketch.sessionId);

        DrawBuilder bobsStroke = new DrawBuilder().setColor(4).setTool("#FF0000FF").setWidth(0)
                .setPoints(new PointsBuilder().addPoint(48.85, 2.30).addPoint(48.86, 2.35).build());
        network.incomingSessionData(sessionId, SketchXmlCodec.directiveToXml(bobsStroke.createDraw()).getBytes());
        assertTrue("stroke not drawn", running.waitFor(() -> !map(sketch).getPolylines().isEmpty()));

        sketch.findViewById(R.id.draw_btn).performClick();
        SketchSharedActivityTest.strokeOnScreen(sketch, sketch.findViewById(R.id.sketch_canvas));
        assertTrue("stroke not sent", running.waitFor(() -> sent(sessionId).contains("<drawing")));
    }

    /**
     * The user leaves the waiting screen (screen off) while the invitation is out, Bob accepts it
     * meanwhile, and the user comes back: the sketch opens on the session Bob took.
     */
    @Test
    public void invitationAcceptedWhileAwayOpensTheSketchOnReturn() throws Exception {
        Runnable answers = ImsEngine.hold();
        org.robolectric.android.controller.ActivityController<SketchMapOutgoingActivity> screen =
                Robolectric.buildActivity(SketchMapOutgoingActivity.class,
                        new Intent(app, SketchMapOutgoingActivity.class).putExtra("com.meldevo.beam.EXTRA_URI", BOB)).setup();
        screen.pause().stop();
        // Bob answers the one invitation he got, and takes no other.
        answers.run();
        ImsEngine.awaitIdle();
        network.find(BOB).accepts = false;
        screen.restart().resume();
        SketchMapOutgoingActivity waiting = screen.get();
        assertTrue("still waiting", running.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null));
        assertEquals(SketchMapActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invitationToAnOfflineContactClosesTheWaitingScreen() throws Exception {
        network.find(BOB).online = false;
        SketchMapOutgoingActivity waiting = Robolectric.buildActivity(SketchMapOutgoingActivity.class,
                new Intent(app, SketchMapOutgoingActivity.class).putExtra("com.meldevo.beam.EXTRA_URI", BOB)).setup().get();
        assertTrue("still waiting", running.waitFor(() -> waiting.isFinishing()));
        assertEquals(null, shadowOf(waiting).getNextStartedActivity());
    }

    private String sent(String sessionId) {
        StringBuilder all = new StringBuilder();
        for (byte[] data : network.sessionData(sessionId)) {
            all.append(new String(data)).append('\n');
        }
        return all.toString();
    }

    private static GoogleMap map(SketchMapActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }
}
