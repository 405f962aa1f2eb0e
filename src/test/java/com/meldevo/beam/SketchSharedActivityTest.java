package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
import org.robolectric.annotation.GraphicsMode;

/**
 * A shared drawing sketch with a contact, started by either side: the strokes of each side reach
 * the other.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchSharedActivityTest {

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
        SketchSharedOutgoingActivity waiting = Robolectric.buildActivity(SketchSharedOutgoingActivity.class,
                new Intent(app, SketchSharedOutgoingActivity.class).putExtra("com.meldevo.beam.EXTRA_URI", BOB)).setup().get();
        assertTrue("not answered", running.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null));
        SketchSharedActivity sketch = Robolectric.buildActivity(SketchSharedActivity.class,
                shadowOf(waiting).getNextStartedActivity()).setup().get();

        strokesGoBothWays(sketch, sketch.getIntent().getStringExtra("com.meldevo.beam.EXTRA_SESSION_ID"));
    }

    @Test
    public void incomingSketchIsAcceptedAndCarriesStrokesBothWays() throws Exception {
        String sessionId = network.incomingSketch(BOB);
        // The service announces the session with a typed broadcast, which Android hands to the
        // receiver the manifest declares for it (Robolectric matches manifest receivers by action
        // only, so the test hands it on).
        assertTrue("not announced", running.waitFor(() -> WhiteBoardInteractiveActivityTest.announced(app) != null));
        new OblafenReceiver().onReceive(app, WhiteBoardInteractiveActivityTest.announced(app));
        assertTrue("not offered", running.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(SketchSharedIncomingActivity.class.getName(), offer.getComponent().getClassName());

        SketchSharedIncomingActivity incoming = Robolectric.buildActivity(SketchSharedIncomingActivity.class, offer).setup().get();
        incoming.findViewById(R.id.accept_btn).performClick();
        assertTrue("not accepted", running.waitFor(() -> shadowOf(incoming).peekNextStartedActivity() != null));
        SketchSharedActivity sketch = Robolectric.buildActivity(SketchSharedActivity.class,
                shadowOf(incoming).getNextStartedActivity()).setup().get();

        strokesGoBothWays(sketch, sessionId);
    }

    private void strokesGoBothWays(SketchSharedActivity sketch, String sessionId) throws Exception {
        View surface = sketch.findViewById(R.id.sketch_canvas);
        surface.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        surface.layout(0, 0, 100, 100);
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 80, 20, 0));
        assertTrue("stroke not sent", running.waitFor(() -> sent(sessionId).contains("<drawing")));

        // Bob draws a red line across the middle (points relative to the canvas).
        DrawBuilder bobsStroke = new DrawBuilder().setColor(6).setTool("#FFFF0000").setWidth(0)
                .setPoints(new PointsBuilder().addPoint(0.1, 0.7).addPoint(0.9, 0.7).build());
        network.incomingSessionData(sessionId, SketchXmlCodec.directiveToXml(bobsStroke.createDraw()).getBytes());
        assertTrue("stroke not drawn", running.waitFor(() -> pixel(surface, 50, 70) == Color.RED));
    }

    private static int pixel(View surface, int x, int y) {
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    private String sent(String sessionId) {
        StringBuilder all = new StringBuilder();
        for (byte[] data : network.sessionData(sessionId)) {
            all.append(new String(data)).append('\n');
        }
        return all.toString();
    }
}
