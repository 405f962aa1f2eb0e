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
        strokeOnScreen(sketch, surface);
        assertTrue("stroke not sent", running.waitFor(() -> sent(sessionId).contains("<drawing")));

        // Bob draws a red line across the canvas (points relative to the canvas).
        DrawBuilder bobsStroke = new DrawBuilder().setColor(6).setTool("#FFFF0000").setWidth(0)
                .setPoints(new PointsBuilder().addPoint(0.1, 0.7).addPoint(0.9, 0.7).build());
        network.incomingSessionData(sessionId, SketchXmlCodec.directiveToXml(bobsStroke.createDraw()).getBytes());
        assertTrue("stroke not drawn", running.waitFor(() -> pixel(surface, 0.5, 0.7) == Color.RED));
    }

    /**
     * The user draws a line across the middle of the canvas, touching the screen where the
     * canvas shows (the canvas has the room the screen gives it).
     */
    static void strokeOnScreen(android.app.Activity screen, View canvas) {
        assertTrue("the canvas has no room", canvas.getWidth() > 0 && canvas.getHeight() > 0);
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        float y = at[1] + canvas.getHeight() * 0.5f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + canvas.getWidth() * 0.2f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at[0] + canvas.getWidth() * 0.5f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + canvas.getWidth() * 0.8f, y, 0));
    }

    /**
     * The colour at that point of the drawing (relative to its square, the canvas's full crop), or
     * red when a pixel a row or two off is.
     */
    private static int pixel(View surface, double x, double y) {
        Bitmap screen = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(screen));
        int side = Math.min(surface.getWidth(), surface.getHeight());
        for (int dy = -2; dy <= 2; dy++) {
            if (screen.getPixel((int) (x * side), (int) (y * side) + dy) == Color.RED) {
                return Color.RED;
            }
        }
        return screen.getPixel((int) (x * side), (int) (y * side));
    }

    private String sent(String sessionId) {
        StringBuilder all = new StringBuilder();
        for (byte[] data : network.sessionData(sessionId)) {
            all.append(new String(data)).append('\n');
        }
        return all.toString();
    }
}
