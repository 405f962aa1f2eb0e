package com.meldevo.oblafen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.os.Looper;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;
import com.oblafen.service.controller.OblafenController;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A probe script run by the signed-in service's probe service: the script is parsed, its tests
 * run against the network, and the results come out as the JSON the probe server gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ProbeServiceImplTest {

    private static final String BOB = "sip:+15550002@ims.localhost";

    /**
     * The CAP server, on this machine: answers a probe's command request with the script queued
     * for it and keeps every form it is posted. One for the whole run, as the probe results keep
     * the server they post to from their first use.
     */
    private static HttpServer cap;
    private static final List<String> posted = new CopyOnWriteArrayList<String>();
    private static volatile String queuedScript;

    private RunningService running;
    private ProbeServiceImpl probe;

    private static synchronized String capServer() throws Exception {
        if (cap == null) {
            cap = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            cap.createContext("/", exchange -> {
                String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8), "UTF-8");
                posted.add(form);
                String answer = "{\"command\":\"idle\"}";
                if (form.contains("r=request/command") && queuedScript != null) {
                    answer = "{\"command\":" + JSONObject.quote(queuedScript) + ",\"testName\":\"nightly\"}";
                    queuedScript = null;
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            cap.start();
        }
        return "http://localhost:" + cap.getAddress().getPort() + "/";
    }

    @Before
    public void signIn() throws Exception {
        ImsEngine.network().addParty(BOB, "Bob");
        running = RunningService.signedIn();
        OblafenClientImpl client = OblafenController.getClientImpl();
        probe = (ProbeServiceImpl) client.getService("probe");
        client.setConfig("Cap.BaseUrl", capServer());
        posted.clear();
    }

    @After
    public void tearDown() {
        probe.disableTestMode();
        running.destroy();
    }

    @Test
    public void scriptIsParsedRunAndReported() throws Exception {
        String[] parsed = probe.parseXMLtest("<TestCase name=\"smoke\">"
                + "<SendMessage content=\"ping\" recipients=\"" + BOB + "\" repeat=\"2\" interval=\"10\"/>"
                + "</TestCase>");
        assertEquals("OK", parsed[0]);
        assertEquals("2", parsed[1]);

        assertTrue(running.waitFor(() -> probe.isTestDone(), 20000));
        Network.Party bob = ImsEngine.network().find(BOB);
        assertEquals(2, bob.messages.size());

        JSONObject json = new JSONObject(probe.getJsonTestResults()[0]);
        assertEquals(TestCase.getInstance().getTestUUID().toString(), json.getString("testId"));
        JSONArray results = json.getJSONArray("testResults");
        assertEquals("SendMessage", results.getJSONObject(0).getString("testName"));
        assertEquals("2", results.getJSONObject(0).getJSONObject("data").getString("countSuccess"));
    }

    @Test
    public void escapedScriptKeepsAnEscapedLessThanInItsText() throws Exception {
        // The script arrives entity-escaped; its message text "1 < 2" is itself escaped inside.
        String[] parsed = probe.parseXMLtest("&lt;TestCase name=&quot;escaped&quot;&gt;"
                + "&lt;SendMessage content=&quot;1 &amp;lt; 2&quot; recipients=&quot;" + BOB + "&quot;/&gt;"
                + "&lt;/TestCase&gt;");
        assertEquals("OK", parsed[0]);

        assertTrue(running.waitFor(() -> probe.isTestDone(), 20000));
        assertTrue(ImsEngine.network().find(BOB).messages.get(0).contains("1 < 2"));
    }

    @Test
    public void scriptWithAnUnknownAttributeIsRefused() {
        String[] parsed = probe.parseXMLtest("<TestCase name=\"bad\"><Call recipient=\"" + BOB + "\" colour=\"red\"/></TestCase>");
        assertEquals("ERROR", parsed[0]);
        assertTrue(!probe.isTestRunning());
    }

    @Test
    public void probeModeRunsTheScriptTheCapServerSendsAndPostsTheResults() throws Exception {
        queuedScript = "<TestCase name=\"nightly\"><SendMessage content=\"ping\" recipients=\"" + BOB + "\"/></TestCase>";
        probe.enableTestMode();
        long deadline = System.currentTimeMillis() + 10000;
        while (queuedScript != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // The probe leaves probe mode before the poll ends, so it asks for no further command.
        probe.disableTestMode();

        assertTrue(running.waitFor(() -> posted.stream().anyMatch(f -> f.contains("r=post/Probe")), 20000));
        assertTrue(posted.get(0).contains("r=request/command"));
        assertEquals(1, ImsEngine.network().find(BOB).messages.size());
        String form = posted.stream().filter(f -> f.contains("r=post/Probe")).findFirst().get();
        JSONObject json = new JSONObject(form.substring(form.indexOf("probe=") + "probe=".length()));
        assertEquals("nightly", json.getString("testCase"));
        assertEquals("1", json.getJSONArray("testResults").getJSONObject(0).getJSONObject("data").getString("countSuccess"));
    }

    @Test
    public void probeModeWaitsForItsNextPollWithoutHoldingTheMainThread() throws Exception {
        probe.enableTestMode();
        // The server answers "idle"; the app runs on while the probe waits 30 s to ask again.
        long start = System.currentTimeMillis();
        assertTrue(running.waitFor(() -> !posted.isEmpty(), 10000));
        running.waitFor(() -> false, 1000);
        assertTrue(System.currentTimeMillis() - start < 15000);
        assertEquals(1, posted.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(running.waitFor(() -> posted.size() == 2, 10000));
    }
}
