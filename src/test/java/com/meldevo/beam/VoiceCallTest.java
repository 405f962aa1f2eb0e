package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.os.Looper;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.mmtel.MMtelSession;

import java.time.Duration;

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

    private void press(View key) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The user dials Bob's number on the home's keypad and calls it; returns the call screen. */
    private DialerInCallActivity dialBob() throws Exception {
        HomeActivityPager home = rig.open(HomeActivityPager.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        home.findViewById(R.id.tab_dialer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Bob's +33611111111 in its national form, as a subscriber at home in +33 dials it.
        for (int key : new int[] { R.id.keypad_key0, R.id.keypad_key6, R.id.keypad_key1, R.id.keypad_key1, R.id.keypad_key1,
                R.id.keypad_key1, R.id.keypad_key1, R.id.keypad_key1, R.id.keypad_key1, R.id.keypad_key1 }) {
            home.findViewById(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        while (rig.nextScreen() != null) {
            // the first run's introduction
        }
        home.findViewById(R.id.keypad_call_button).performClick();
        // The app first asks which services the number takes, then calls it.
        Intent next = rig.awaitScreen();
        assertEquals(DiscoveryCallCapActivity.class.getName(), next.getComponent().getClassName());
        rig.open(DiscoveryCallCapActivity.class, next);
        next = rig.awaitScreen();
        assertEquals(DialerInCallActivity.class.getName(), next.getComponent().getClassName());
        return rig.open(DialerInCallActivity.class, next);
    }

    /** The call screen shows the call ended, not its no-answer options, and closes by itself. */
    private void showsCallEndedAndCloses(DialerInCallActivity screen) throws Exception {
        assertTrue(rig.waitFor(() -> screen.findViewById(R.id.dialer_call_ended_text).isShown()));
        assertTrue(!screen.findViewById(R.id.dialer_call_no_answer_text).isShown());
        assertTrue(!screen.findViewById(R.id.dialer_call_no_answer_area).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void numberDialledOnTheKeypadIsCalledAndControlled() throws Exception {
        DialerInCallActivity screen = dialBob();
        MMtelSession[] call = new MMtelSession[1];
        assertTrue(rig.waitFor(() -> (call[0] = VoiceCallHandler.getInstance().getForegroundSession()) != null
                && call[0].getState() == MMtelSession.STATE_ACTIVE));
        assertTrue(call[0].getRemoteURI(), call[0].getRemoteURI().contains("+33611111111"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The duration counts from the call's start: seconds, not hours.
        TextView duration = (TextView) screen.findViewById(R.id.dialer_call_duration);
        assertTrue(duration.getText().toString(), rig.waitFor(() -> duration.getText().toString().matches("00:[0-5][0-9]")
                && !"00:00".equals(duration.getText().toString())));
        String id = call[0].getSessionId();

        screen.findViewById(R.id.dialer_mute_button).performClick();
        assertTrue(call[0].isMuteEnabled());
        screen.findViewById(R.id.dialer_speaker_button).performClick();
        assertTrue(call[0].isSpeakerOn());
        screen.findViewById(R.id.dialer_hold_button).performClick();
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().isOnHold(call[0])));
        screen.findViewById(R.id.dialer_hold_button).performClick();
        assertTrue(rig.waitFor(() -> !VoiceCallHandler.getInstance().isOnHold(call[0])));

        screen.findViewById(R.id.dialer_show_keypad_button).performClick();
        press(screen.findViewById(R.id.keypad_key4));
        press(screen.findViewById(R.id.keypad_key_p));
        assertEquals("4#", ImsEngine.network().tonesOf(id));

        screen.findViewById(R.id.dialer_end_call_button).performClick();
        assertTrue(rig.waitFor(() -> call[0].getState() == MMtelSession.STATE_TERMINATED));
        showsCallEndedAndCloses(screen);
    }

    @Test
    public void answeredCallThatTheOtherPartyEndsShowsCallEndedAndCloses() throws Exception {
        DialerInCallActivity screen = dialBob();
        MMtelSession[] call = new MMtelSession[1];
        assertTrue(rig.waitFor(() -> (call[0] = VoiceCallHandler.getInstance().getForegroundSession()) != null
                && call[0].getState() == MMtelSession.STATE_ACTIVE));
        ImsEngine.network().remoteHangsUp(call[0].getSessionId());
        showsCallEndedAndCloses(screen);
    }

    @Test
    public void callTheOtherPartyDeclinesOffersItsOptions() throws Exception {
        ImsEngine.network().find("+33611111111").accepts = false;
        DialerInCallActivity screen = dialBob();
        assertTrue(rig.waitFor(() -> screen.findViewById(R.id.dialer_call_no_answer_area).isShown()));
        assertTrue(screen.findViewById(R.id.dialer_call_no_answer_text).isShown());
        assertTrue(!screen.findViewById(R.id.dialer_call_ended_text).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void callToNumberNobodyAnswersEnds() throws Exception {
        VoiceCallFragment call = open("+33699999999");
        assertTrue(rig.waitFor(() -> call.session.getState() == MMtelSession.STATE_TERMINATED));
        assertEquals(404, call.session.getResponseStatusCode());
        assertEquals(null, VoiceCallHandler.getInstance().getForegroundSession());
    }
}
