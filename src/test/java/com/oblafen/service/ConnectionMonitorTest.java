package com.oblafen.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblafen.service.controller.OblafenController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Connectivity changes reach the client through the service's monitor: with the network gone the
 * client is reconnecting, and the status bar says so; once it is back the client is signed in
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    private String notificationText() {
        Notification n = shadowOf(running.service).getLastForegroundNotification();
        CharSequence text = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    @Test
    public void clientReconnectsWhenNetworkComesBack() throws Exception {
        running = RunningService.signedIn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(running.waitFor(() -> OblafenController.getClientImpl().getConnectionState() == 6));
        assertTrue(running.waitFor(() -> app.getString(com.meldevo.beam.R.string.status_bar_reconnecting)
                .equals(notificationText())));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(running.waitFor(() -> OblafenController.isConnected()));
        assertTrue(running.waitFor(() -> "Signed in".equals(notificationText())));
    }
}
