package com.meldevo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Feedback goes to the server that the app config's feedbackServerUrl names: here a server on
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerFeedBackUtilitiesTest {

    private HttpServer server;
    private java.nio.channels.FileLock port;
    private volatile String path;
    private volatile String body;
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // The tests that serve the config's port 8089 take it in turn (surefire runs them in four JVMs).
        port = new java.io.RandomAccessFile("target/port-8089.lock", "rw").getChannel().lock();
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/services/cap/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                path = exchange.getRequestURI().getPath();
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                body = URLDecoder.decode(new String(out.toByteArray(), "UTF-8"), "UTF-8");
                byte[] reply = "ok".getBytes("UTF-8");
                exchange.sendResponseHeaders(status, reply.length);
                exchange.getResponseBody().write(reply);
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

    @Test
    public void feedbackIsPostedToTheConfiguredServer() throws Exception {
        JSONObject json = new JSONObject().put("product", "beammeto").put("infos", "rating 4");
        assertTrue(ServerFeedBackUtilities.postFeedBack(json));
        assertEquals("/services/cap/feedbacksender.php", path);
        assertTrue(body, body.contains("Action=post"));
        assertTrue(body, body.contains("feedback=" + json.toString()));
    }

    @Test
    public void aServerErrorIsReportedAsFailure() throws Exception {
        status = 500;
        assertFalse(ServerFeedBackUtilities.postCallRating(new JSONObject().put("rating", 1)));
        assertEquals("/services/cap/callrating.php", path);
    }
}
