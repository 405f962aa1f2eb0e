package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.oblafen.service.RunningService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A bug report sent from the debug settings is posted, with the app's log attached, to the bug
 * tracker and the report server that the app config names (here servers on this machine); the
 * tracker's answer alone decides whether the form reports success. (The JDK's own TLS serves
 * the https tracker, so Robolectric's Conscrypt provider stays out.)
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SubmitLogCatActivityTest {

    private RunningService running;
    private HttpServer reportServer;
    private java.nio.channels.FileLock port;
    private HttpsServer tracker;
    private volatile String reportBody;
    private volatile String trackerBody;
    private volatile int trackerStatus = 200;
    private SSLSocketFactory defaultFactory;

    /** Collects the request body and answers with the given status. */
    private abstract class Page implements HttpHandler {
        abstract void received(String body);
        abstract int status();
        public void handle(HttpExchange exchange) throws java.io.IOException {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            received(new String(out.toByteArray(), "ISO-8859-1"));
            byte[] reply = "ok".getBytes("UTF-8");
            exchange.sendResponseHeaders(status(), reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        }
    }

    @Before
    public void startServers() throws Exception {
        // The tests that serve the config's port 8089 take it in turn (surefire runs them in four JVMs).
        port = new java.io.RandomAccessFile("target/port-8089.lock", "rw").getChannel().lock();
        running = RunningService.signedIn();
        reportServer = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        reportServer.createContext("/services/cap/postdebug.php", new Page() {
            void received(String body) { reportBody = body; }
            int status() { return 200; }
        });
        reportServer.start();

        // The tracker speaks https with a certificate made for this machine, which the client trusts.
        File store = File.createTempFile("tracker", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "secret".toCharArray());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("localhost", keys.getCertificate("localhost"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trusted);
        SSLContext serverSide = SSLContext.getInstance("TLS", "SunJSSE");
        serverSide.init(kmf.getKeyManagers(), null, null);
        SSLContext clientSide = SSLContext.getInstance("TLS", "SunJSSE");
        clientSide.init(null, tmf.getTrustManagers(), null);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientSide.getSocketFactory());

        tracker = HttpsServer.create(new InetSocketAddress("localhost", 8443), 0);
        tracker.setHttpsConfigurator(new HttpsConfigurator(serverSide));
        tracker.createContext("/project/post_bug.php", new Page() {
            void received(String body) { trackerBody = body; }
            int status() { return trackerStatus; }
        });
        tracker.start();
        store.delete();
    }

    @After
    public void stopServers() throws Exception {
        reportServer.stop(0);
        port.channel().close();
        tracker.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        running.destroy();
    }

    /** Opens the form from the debug settings, fills it in and sends it; returns the result's title. */
    private String submit(String title, String description) throws Exception {
        SettingsDebugActivity debug = Robolectric.buildActivity(SettingsDebugActivity.class).setup().get();
        debug.onPreferenceClick(debug.findPreference("SETTING_SEND_DEBUG_INFO_KEY"));
        Intent next = shadowOf(debug).getNextStartedActivity();
        SubmitLogCatActivity form = Robolectric.buildActivity(SubmitLogCatActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.submit_title)).setText(title);
        ((EditText) form.findViewById(R.id.submit_description)).setText(description);
        form.findViewById(R.id.submit_button).performClick();
        running.waitFor(() -> !form.progressDialog.isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void reportWithTheLogIsPostedToBothServers() throws Exception {
        // The form attaches the two most recent of the app's logs.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        for (String name : new String[] {"joyn_log_001.txt", "joyn_log_003.txt", "joyn_log_002.txt"}) {
            FileOutputStream log = new FileOutputStream(new File(dir, name));
            log.write("REGISTER sip:ims.localhost".getBytes("UTF-8"));
            log.close();
        }

        assertEquals("Success", submit("Call drops on hold", "After about 30 s"));
        assertTrue(trackerBody, trackerBody.contains("name=\"summary\"\r\n\r\nCall drops on hold\r\n"));
        assertTrue(trackerBody, trackerBody.contains("name=\"severity\"\r\n\r\n50\r\n"));
        assertTrue(trackerBody, trackerBody.contains("name=\"file\"; filename=\"report_log.zip\""));
        assertTrue(trackerBody, trackerBody.contains("joyn_log_003.txt") && trackerBody.contains("joyn_log_002.txt"));
        assertFalse(trackerBody, trackerBody.contains("joyn_log_001.txt"));
        assertTrue(reportBody, reportBody.contains("name=\"title\"\r\n\r\nCall drops on hold\r\n"));
        assertTrue(reportBody, reportBody.contains("name=\"usrfile\"; filename=\"report_log.zip\""));
    }

    @Test
    public void aTitleInCyrillicArrivesIntact() throws Exception {
        submit("Звонок обрывается", "После 30 с");
        String body = new String(trackerBody.getBytes("ISO-8859-1"), "UTF-8");
        assertTrue(body, body.contains("name=\"summary\"\r\n\r\nЗвонок обрывается\r\n"));
    }

    @Test
    public void aTrackerThatRefusesIsReportedEvenWhenTheReportServerTakesIt() throws Exception {
        trackerStatus = 500;
        assertEquals("Error", submit("Crash", "On start"));
        assertTrue(reportBody, reportBody.contains("name=\"title\"\r\n\r\nCrash\r\n"));
    }
}
