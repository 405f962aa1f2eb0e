package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The voicemail server's message-waiting indication reaches the user as a notification whose tap
 * calls the voicemail.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {

    /** The app's notification id of the voicemail notice. */
    private static final int VOICEMAIL = 1004;

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    private Notification notice() {
        NotificationManager manager = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(VOICEMAIL);
    }

    @Test
    public void waitingVoicemailIsNotifiedAndCalled() throws Exception {
        ImsEngine.network().voicemailWaiting(2, "2 new messages");
        assertTrue(rig.waitFor(() -> notice() != null));
        Notification notice = notice();
        assertEquals("2 new messages", shadowOf(notice).getContentText().toString());
        Intent call = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(DialerInCallActivity.class.getName(), call.getComponent().getClassName());
        // The tap calls the voicemail the network provisioned, which answers.
        rig.open(DialerInCallActivity.class, call);
        assertTrue(rig.waitFor(() -> {
            MMtelSession fg = VoiceCallHandler.getInstance().getForegroundSession();
            return fg != null && fg.getState() == MMtelSession.STATE_ACTIVE
                    && fg.getRemoteURI().contains(Network.VOICEMAIL);
        }));
    }

    @Test
    public void noticeGoesWhenNoVoicemailWaits() throws Exception {
        ImsEngine.network().voicemailWaiting(1, "1 new message");
        assertTrue(rig.waitFor(() -> notice() != null));
        ImsEngine.network().voicemailWaiting(0, null);
        assertTrue(rig.waitFor(() -> notice() == null));
    }
}
