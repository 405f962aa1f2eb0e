package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.oblafen.service.controller.OblafenController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The commands the service is started with: sign out takes the client off the network and the
 * notification off the status bar; sign in registers again without asking for the number again.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCommandsTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void signOutAndSignInCommands() throws Exception {
        running = RunningService.signedIn();
        assertTrue(running.waitFor(() -> shadowOf(running.service).getLastForegroundNotification() != null));

        running.controller.withIntent(new Intent("com.oblafen.service.SIGN_OUT")).startCommand(0, 1);
        assertTrue(running.waitFor(() -> !OblafenController.isConnected()));
        assertTrue(running.waitFor(() -> shadowOf(running.service).isForegroundStopped()));

        running.controller.withIntent(new Intent("com.oblafen.service.SIGN_IN")).startCommand(0, 2);
        assertEquals(4, running.waitForState(4));
        assertTrue(running.waitFor(() -> OblafenController.isConnected()));
        assertEquals(0, RunningService.provisioning().getSMSProvisioningStep());
    }
}
