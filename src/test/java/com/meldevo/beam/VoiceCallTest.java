package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Voice calls placed from the dialer, through the service and the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        rig.party("+33611111111", "Bob");
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    /** Opens the dialer as a contact's call action does, and waits for the call screen. */
    private VoiceCallFragment open(String number) throws Exception {
        Intent intent = new Intent(rig.app, DialerActivity.class)
                .putExtra("EXTRA_REMOTE_URI", number).putExtra("EXTRA_CALL_ACTION", 1);
        DialerActivity dialer = rig.open(DialerActivity.class, intent);
        assertTrue(rig.waitFor(() -> dialer.fragments[0] instanceof VoiceCallFragment));
        VoiceCallFragment call = (VoiceCallFragment) dialer.fragments[0];
        assertTrue(rig.waitFor(() -> call.session != null));
        return call;
    }

    private VoiceCallFragment dial(String number) throws Exception {
        VoiceCallFragment call = open(number);
        assertTrue(rig.waitFor(() -> call.session.getState() == MMtelSession.STATE_ACTIVE));
        return call;
    }

    @Test
    public void dialedCallConnects() throws Exception {
        VoiceCallFragment call = dial("+33611111111");
        assertTrue(call.session.getRemoteURI().contains("33611111111"));
        assertEquals(call.session.getSessionId(), ((DialerActivity) call.getActivity()).dialerTabFragment.getSessionId(0));
    }

    private void press(View key) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void inCallControlsReachTheCall() throws Exception {
        VoiceCallFragment call = dial("+33611111111");
        View screen = call.getView();
        String id = call.session.getSessionId();

        screen.findViewById(R.id.dialer_mute_button).performClick();
        assertTrue(call.session.isMuteEnabled());
        screen.findViewById(R.id.dialer_speaker_button).performClick();
        assertTrue(call.session.isSpeakerOn());
        screen.findViewById(R.id.dialer_hold_button).performClick();
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().isOnHold(call.session)));
        screen.findViewById(R.id.dialer_hold_button).performClick();
        assertTrue(rig.waitFor(() -> !VoiceCallHandler.getInstance().isOnHold(call.session)));

        press(screen.findViewById(R.id.keypad_key4));
        press(screen.findViewById(R.id.keypad_key_p));
        assertEquals("4#", ImsEngine.network().tonesOf(id));

        screen.findViewById(R.id.dialer_end_call_button).performClick();
        assertTrue(rig.waitFor(() -> call.session.getState() == MMtelSession.STATE_TERMINATED));
    }

    @Test
    public void callToNumberNobodyAnswersEnds() throws Exception {
        VoiceCallFragment call = open("+33699999999");
        assertTrue(rig.waitFor(() -> call.session.getState() == MMtelSession.STATE_TERMINATED));
        assertEquals(404, call.session.getResponseStatusCode());
        assertEquals(null, VoiceCallHandler.getInstance().getForegroundSession());
    }
}
