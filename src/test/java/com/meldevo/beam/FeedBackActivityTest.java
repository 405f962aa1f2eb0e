package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Feedback with a rating and a comment is posted to the feedback server (here on this machine,
 * as the app config names it) and thanked for; a comment too short to send leaves the form
 * unsendable, and a server that refuses is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private HttpServer server;
    private java.nio.channels.FileLock port;
    private volatile String received;
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // The tests that serve the config's port 8089 take it in turn (surefire runs them in four JVMs).
        port = new java.io.RandomAccessFile("target/port-8089.lock", "rw").getChannel().lock();
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/services/cap/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                received = URLDecoder.decode(new String(out.toByteArray(), "UTF-8"), "UTF-8");
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        port.channel().close();
    }

    private FeedBackActivity openForm() {
        return Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    private AlertDialog awaitDialog(FeedBackActivity activity) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.okDialog.isShowing() || activity.errorDialog.isShowing()) {
                break;
            }
            Thread.sleep(50);
        }
        return activity.okDialog.isShowing() ? activity.okDialog : activity.errorDialog;
    }

    @Test
    public void ratingAndCommentArePostedAndThanked() throws Exception {
        FeedBackActivity activity = openForm();
        ((RatingBar) activity.findViewById(R.id.ratingBar1)).setRating(4);
        ((EditText) activity.findViewById(R.id.edit_text_comment)).setText("Clear calls");
        activity.findViewById(R.id.buttonOk).performClick();

        assertEquals(activity.okDialog, awaitDialog(activity));
        assertTrue(received, received.contains("\"title\":\"rating\",\"value\":\"4.0\""));
        assertTrue(received, received.contains("\"title\":\"comment\",\"value\":\"Clear calls\""));
    }

    @Test
    public void tooShortCommentCannotBeSentAndARefusalIsReported() throws Exception {
        FeedBackActivity activity = openForm();
        ((EditText) activity.findViewById(R.id.edit_text_comment)).setText("ok");
        assertFalse(activity.findViewById(R.id.buttonOk).isEnabled());

        status = 500;
        ((EditText) activity.findViewById(R.id.edit_text_comment)).setText("It dropped my call");
        activity.findViewById(R.id.buttonOk).performClick();
        assertEquals(activity.errorDialog, awaitDialog(activity));
    }
}
