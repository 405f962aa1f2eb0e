package com.oblafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.controller.OblafenController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service's status bar notification follows the connection of the client: signed in once
 * registered, signed out when the client signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarHelperTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    private String notificationText() {
        Notification n = shadowOf(running.service).getLastForegroundNotification();
        if (n == null) {
            return null;
        }
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    @Test
    public void notificationFollowsConnectionState() throws Exception {
        running = new RunningService();
        assertEquals(4, running.signIn("33", "612345678"));
        assertTrue(running.waitFor(() -> "Signed in".equals(notificationText())));

        OblafenController.getClientImpl().signOut();
        assertTrue(running.waitFor(() -> "Signed out".equals(notificationText())));
    }

    @Test
    public void callInProgressLinksBackToCall() throws Exception {
        running = RunningService.signedIn();
        String caller = OblafenController.getClientImpl().formatUriFromPhoneNumber("+33600000001");
        ImsEngine.network().addParty(caller, "Carol");
        String callId = ImsEngine.network().incomingCall(caller, false);
        assertTrue(running.waitFor(() -> OblafenController.getInstance().getTelephonyService().getRingingCall() != null));

        OblafenController.getInstance().getTelephonyService().answerCall(false, true);
        // the status text moves to the title and the caller becomes the text
        assertTrue(running.waitFor(() -> "+33600000001".equals(notificationText())));
        Notification n = shadowOf(running.service).getLastForegroundNotification();
        assertEquals("Return to call", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("com.oblafen.service.mmtel.call.back.to.call",
                shadowOf(n.contentIntent).getSavedIntent().getAction());

        ImsEngine.network().remoteHangsUp(callId);
        assertTrue(running.waitFor(() -> "Signed in".equals(notificationText())));
    }
}
