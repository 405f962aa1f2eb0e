package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A second call rings while the user is in a call: the user takes it in place of the first, or
 * declines it; where the operator allows no second call it is declined at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondIncomingCallTest {

    private CallRig rig;
    private MMtelSession first;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        ImsEngine.network().incomingCall("+33622222222", false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
        VoiceCallHandler.getInstance().acceptInvitation(false);
        assertTrue(rig.waitFor(() -> active(VoiceCallHandler.getInstance().getForegroundSession())));
        first = VoiceCallHandler.getInstance().getForegroundSession();
        while (rig.nextScreen() != null) {
            // the first call's screens
        }
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    private static boolean active(MMtelSession session) {
        return session != null && session.getState() == MMtelSession.STATE_ACTIVE;
    }

    /** The second call rings: the screen the app opens for it. */
    private IncomingSecondaryCallActivity ringSecond() throws Exception {
        ImsEngine.network().incomingCall("+33633333333", false);
        Intent screen = rig.awaitScreen();
        assertEquals(IncomingSecondaryCallActivity.class.getName(), screen.getComponent().getClassName());
        return rig.open(IncomingSecondaryCallActivity.class, screen);
    }

    @Test
    public void secondCallReplacesFirst() throws Exception {
        IncomingSecondaryCallActivity second = ringSecond();
        second.findViewById(R.id.secondary_accept_end_button).performClick();
        assertTrue(second.isFinishing());
        assertTrue(rig.waitFor(() -> first.getState() == MMtelSession.STATE_TERMINATED));
        assertTrue(rig.waitFor(() -> active(VoiceCallHandler.getInstance().getForegroundSession())
                && VoiceCallHandler.getInstance().getForegroundSession().getRemoteURI().contains("33633333333")));
    }

    @Test
    public void declinedSecondCallLeavesFirst() throws Exception {
        IncomingSecondaryCallActivity second = ringSecond();
        MMtelSession ringing = VoiceCallHandler.getInstance().getRingingSession();
        second.findViewById(R.id.secondary_decline_button).performClick();
        assertTrue(second.isFinishing());
        assertTrue(rig.waitFor(() -> ringing.getState() == MMtelSession.STATE_TERMINATED));
        assertTrue(active(first));
        assertEquals(first, VoiceCallHandler.getInstance().getForegroundSession());
    }

    /** Where video over VoWiFi is on, the party on the line offers a video call: its screen opens. */
    @Test
    public void videoCallFromThePartyOnTheLineOpensItsScreen() throws Exception {
        BeamApp.getConfig().isVideoOverVowifiEnabled = true;
        ImsEngine.network().incomingCall("+33622222222", true);
        assertEquals(IncomingVideoOverVowifiActivity.class.getName(), rig.awaitScreen().getComponent().getClassName());
    }

    @Test
    public void secondCallIsDeclinedWhereNotAllowed() throws Exception {
        BeamApp.getConfig().isSecondaryCallEnabled = false;
        String id = ImsEngine.network().incomingCall("+33633333333", false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() == null
                && ImsEngine.network().tonesOf(id) == null));
        assertEquals(null, rig.nextScreen());
        assertTrue(active(first));
    }
}
