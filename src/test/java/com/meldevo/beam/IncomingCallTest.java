package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Calls from a remote party reach the user's incoming-call screen, which answers or declines them.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private CallRig rig;

    @After
    public void tearDown() {
        if (rig != null) rig.destroy();
    }

    /** A call from the party rings: the screen the app opens for it. */
    private IncomingVoiceCallActivity ring(String from) throws Exception {
        rig = new CallRig();
        ImsEngine.network().incomingCall(from, false);
        Intent screen = rig.awaitScreen();
        assertEquals(IncomingVoiceCallActivity.class.getName(), screen.getComponent().getClassName());
        return rig.open(IncomingVoiceCallActivity.class, screen);
    }

    private boolean activeCallWith(String number) {
        MMtelSession fg = VoiceCallHandler.getInstance().getForegroundSession();
        return fg != null && fg.getState() == MMtelSession.STATE_ACTIVE && fg.getRemoteURI().contains(number);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void answeredCallOpensInCallScreen() throws Exception {
        IncomingVoiceCallActivity incoming = ring("+33622222222");
        TextView number = incoming.findViewById(R.id.incoming_call_number);
        assertEquals("+33622222222", number.getText().toString());
        incoming.findViewById(R.id.incoming_call_answer_btn).performClick();
        assertTrue(incoming.isFinishing());
        Intent inCall = shadowOf(incoming).getNextStartedActivity();
        assertEquals(DialerInCallActivity.class.getName(), inCall.getComponent().getClassName());
        assertTrue(rig.waitFor(() -> activeCallWith("33622222222")));
        rig.open(DialerInCallActivity.class, inCall);

        // Back on the home screen, each page the user turns to offers the way back to the call.
        HomeSupport home = new HomeSupport(rig.running);
        Fragment[] pages = { home.tab(R.id.tab_contacts, ContactsFragment.class), home.tab(R.id.tab_history, ChatHistoryFragment.class),
                home.tab(R.id.tab_profile, ProfileSocialFragment.class), home.tab(R.id.tab_dialer, KeypadScreenFragment.class) };
        for (Fragment page : pages) {
            assertTrue(page.getClass().getSimpleName(), rig.waitFor(() -> page.getView().findViewById(R.id.back_to_call_btn_area).getVisibility() == View.VISIBLE));
        }
        // Its tap returns to the call.
        pages[3].getView().findViewById(R.id.back_to_call_btn).performClick();
        assertEquals(DialerInCallActivity.class.getName(), rig.awaitScreen().getComponent().getClassName());
        // The call ends: back on the home screen, the bar is gone from every page.
        ImsEngine.network().remoteHangsUp(VoiceCallHandler.getInstance().getForegroundSession().getSessionId());
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() == null));
        // Once the call is filed, the call screen has gone and the home screen comes back.
        assertTrue(rig.waitFor(() -> oblafen.history.HistoryHandler.getCallHistory(rig.app.getContentResolver(),
                com.meldevo.portal.controllers.OblafenController.getInstance().getLocalUserUri(), System.currentTimeMillis() * 1000, 10).size() == 1));
        home.screen.pause().stop().restart().start().resume();
        for (Fragment page : pages) {
            assertTrue(rig.waitFor(() -> page.getView().findViewById(R.id.back_to_call_btn_area).getVisibility() == View.GONE));
        }
        // The keypad's recent calls list it now.
        android.widget.ListView recent = (android.widget.ListView) pages[3].getView().findViewById(android.R.id.list);
        assertTrue(rig.waitFor(() -> recent.getCount() == 1));
    }

    /**
     * The caller hangs up before the user answers: the ringing screen closes, the missed call is
     * notified, and a tap opens the recent calls.
     */
    @Test
    public void missedCallIsNotifiedAndOpensRecentCalls() throws Exception {
        IncomingVoiceCallActivity incoming = ring("+33622222222");
        ImsEngine.network().remoteHangsUp(VoiceCallHandler.getInstance().getRingingSession().getSessionId());
        assertTrue(rig.waitFor(() -> incoming.isFinishing()));
        NotificationManager nm = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] missed = new Notification[1];
        assertTrue(rig.waitFor(() -> {
            missed[0] = shadowOf(nm).getNotification(784538883);
            return missed[0] != null;
        }));
        assertEquals(rig.app.getString(R.string.notification_missed_call), missed[0].extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(missed[0].contentIntent).getSavedIntent();
        HomeActivityPager home = rig.open(HomeActivityPager.class, tap);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertTrue(rig.waitFor(() -> ((HomePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())
                instanceof KeypadScreenFragment && home.findViewById(R.id.keypad_call_history_erea).isSelected()));
    }

    @Test
    public void declinedCallEnds() throws Exception {
        IncomingVoiceCallActivity incoming = ring("+33622222222");
        MMtelSession session = VoiceCallHandler.getInstance().getRingingSession();
        incoming.findViewById(R.id.incoming_call_decline_btn).performClick();
        assertTrue(incoming.isFinishing());
        assertTrue(rig.waitFor(() -> session.getState() == MMtelSession.STATE_TERMINATED));
        assertEquals(null, VoiceCallHandler.getInstance().getRingingSession());
    }

    /** The test broadcast's reject response declines the ringing call, as the decline button does. */
    @Test
    public void testBroadcastRejectDeclinesTheCall() throws Exception {
        IncomingVoiceCallActivity incoming = ring("+33622222222");
        MMtelSession session = VoiceCallHandler.getInstance().getRingingSession();
        rig.app.sendBroadcast(new Intent("com.oblafen.service.test.response_incoming_call")
                .putExtra("TEST_EXTRA_RESPONSE_TYPE", "RESPONSE_REJECT"));
        assertTrue(rig.waitFor(() -> session.getState() == MMtelSession.STATE_TERMINATED));
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void secondCallIsTakenWhileFirstHolds() throws Exception {
        IncomingVoiceCallActivity incoming = ring("+33622222222");
        incoming.findViewById(R.id.incoming_call_answer_btn).performClick();
        assertTrue(rig.waitFor(() -> activeCallWith("33622222222")));
        MMtelSession first = VoiceCallHandler.getInstance().getForegroundSession();
        while (rig.nextScreen() != null) { }

        ImsEngine.network().incomingCall("+33633333333", false);
        Intent screen = rig.awaitScreen();
        assertEquals(IncomingSecondaryCallActivity.class.getName(), screen.getComponent().getClassName());
        IncomingSecondaryCallActivity second = rig.open(IncomingSecondaryCallActivity.class, screen);
        second.findViewById(R.id.secondary_accept_hold_button).performClick();
        assertTrue(second.isFinishing());
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().isOnHold(first)));
        assertTrue(rig.waitFor(() -> activeCallWith("33633333333")));
    }

    @Test
    public void callIsDeclinedWhereOperatorGrantsNoIpVoice() throws Exception {
        rig = new CallRig();
        ImsEngine.network().setOmaConfig("APPLICATION/SERVICES/rcsIPVoiceCallAuth", "0");
        String id = ImsEngine.network().incomingCall("+33622222222", false);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() == null
                && ImsEngine.network().tonesOf(id) == null));
        assertEquals(null, rig.nextScreen());
    }
}
