package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.meldevo.portal.controllers.OblafenController;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import oblafen.v.ServiceListener;

/**
 * The app connected to its running service scans the code a web page shows, connects the web
 * gateway to the web page's socket (here a WebSocket server on this machine), and disconnects
 * again from the same screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebGwAccessActivityTest {

    private RunningService running;
    private ServerSocket webPage;
    private volatile boolean webPageClosed;

    @Before
    public void connectAppToService() throws Exception {
        running = RunningService.signedIn();
        assertTrue(running.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return OblafenController.getOblafenClient() != null;
            }
        }));
        startWebPage();
    }

    @After
    public void tearDown() throws Exception {
        if (webPage != null) {
            webPage.close();
        }
        running.destroy();
    }

    /** The web page's side: accepts one WebSocket and reads its frames until it is closed. */
    private void startWebPage() throws Exception {
        webPage = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Socket s = webPage.accept();
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    String key = null;
                    String line;
                    while ((line = readLine(in)).length() > 0) {
                        if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
                    }
                    String accept = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(
                            (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes("UTF-8")), Base64.NO_WRAP);
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes("UTF-8"));
                    out.flush();
                    while (in.read() >= 0) {
                        // frames from the app: profile, contacts, history, logout, close
                    }
                    webPageClosed = true;
                    s.close();
                } catch (Exception e) {
                    webPageClosed = true;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static String readLine(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    @Test
    public void scanConnectsAndDisconnectCloses() throws Exception {
        // The operator offers the web gateway: the profile page leads to it.
        com.meldevo.standin.engine.ImsEngine.network().setServerConfig("webgw_enabled", "1");
        new HomeSupport(running).tab(R.id.tab_profile, ProfileSocialFragment.class).getView()
                .findViewById(R.id.profile_webgw_area).performClick();
        final WebGwAccessActivity screen = HomeSupport.next(running, WebGwAccessActivity.class);
        final ServiceListener gateway = (ServiceListener) OblafenController.getOblafenClient().getService("webgw");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.webaccess_camera_area).getVisibility());

        // A code that is not a gateway's leaves the camera on.
        QRCodeReaderView.CameraManager.pointAt("Welcome to our shop");
        running.waitFor(() -> false, 300);
        QRCodeReaderView.CameraManager.pointAt(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.webaccess_camera_area).getVisibility());
        running.waitFor(() -> false, 1100);

        QRCodeReaderView.CameraManager.pointAt("ws://localhost:" + webPage.getLocalPort() + "/gateway");
        assertTrue(running.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gateway.getConnectionState() == 2;
            }
        }));
        QRCodeReaderView.CameraManager.pointAt(null);

        screen.findViewById(R.id.webaccess_disconnect_button).performClick();
        assertEquals(0, gateway.getConnectionState());
        assertTrue(screen.isFinishing());
        assertTrue(running.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return webPageClosed;
            }
        }));
    }
}
