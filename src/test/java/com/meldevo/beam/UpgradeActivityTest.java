package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import oblafen.utils.ClientVersion;

/**
 * An offered upgrade is accepted in the update alert; the upgrade screen downloads the package
 * from the server (here on this machine), shows its progress up to 100 % and hands the file to
 * the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    private static final String PACKAGE_URL = "http://localhost:8089/download/beam-2.0.apk";

    private RunningService running;
    private ServerSocket server;
    private java.nio.channels.FileLock port;

    @Before
    public void start() throws Exception {
        // The tests that serve the config's port 8089 take it in turn (surefire runs them in four JVMs).
        port = new java.io.RandomAccessFile("target/port-8089.lock", "rw").getChannel().lock();
        running = RunningService.signedIn();
        // Answers every request with the package; the length header is written as Android's
        // HTTP client reports it, in lower case.
        server = new ServerSocket(8089, 5, InetAddress.getByName("localhost"));
        Thread serve = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket s = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                        String line;
                        while ((line = in.readLine()) != null && line.length() > 0) {
                        }
                        OutputStream out = s.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\ncontent-length: 5000\r\nconnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                        out.write(new byte[5000]);
                        out.close();
                        s.close();
                    }
                } catch (Exception closed) {
                }
            }
        });
        serve.setDaemon(true);
        serve.start();
    }

    @After
    public void stop() throws Exception {
        server.close();
        port.channel().close();
        running.destroy();
    }

    @Test
    public void acceptedUpgradeShowsDownloadProgress() throws Exception {
        ClientVersion offer = new ClientVersion();
        offer.upgradeType = "upgrade-optional";
        offer.version = "2.0";
        offer.versionName = "2.0";
        offer.url = PACKAGE_URL;
        offer.downloadUrl = PACKAGE_URL;
        AboutActivity current = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AlertActivity.startWithSerializable(current, 3, offer, false, false);
        Intent next = shadowOf(current).getNextStartedActivity();
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, next).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        next = shadowOf(alert).getNextStartedActivity();
        final UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, next).setup().get();
        assertEquals("version 2.0", ((TextView) upgrade.findViewById(R.id.system_upgrade_text_version)).getText().toString());
        assertTrue(running.waitFor(() -> "100%".equals(upgrade.percentText.getText().toString())));
        assertEquals(100, upgrade.progressBar.getProgress());

        assertTrue(running.waitFor(() -> shadowOf(upgrade).peekNextStartedActivity() != null));
        Intent install = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(5000, new File(install.getData().getPath()).length());
    }
}
