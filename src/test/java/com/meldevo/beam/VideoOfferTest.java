package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.meldevo.standin.engine.ImsEngine;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The other end of a voice call offers video: the offer popup opens, and accepting it turns the
 * call into a video call; declining or leaving it, or the call ending, keeps or ends the call
 * without video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOfferTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        rig.party("+33677777777", "Fay");
        rig.frontCamera(270);
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    /** Places a voice call from the dialer and waits until it is active. */
    private MMtelSession voiceCall() throws Exception {
        Intent dial = new Intent(rig.app, DialerActivity.class)
                .putExtra("EXTRA_REMOTE_URI", "+33677777777").putExtra("EXTRA_CALL_ACTION", 1);
        DialerActivity dialer = rig.open(DialerActivity.class, dial);
        assertTrue(rig.waitFor(() -> dialer.fragments[0] instanceof VoiceCallFragment
                && ((VoiceCallFragment) dialer.fragments[0]).session != null
                && ((VoiceCallFragment) dialer.fragments[0]).session.getState() == MMtelSession.STATE_ACTIVE));
        while (rig.nextScreen() != null) { }
        return ((VoiceCallFragment) dialer.fragments[0]).session;
    }

    @Test
    public void offeredVideoIsAccepted() throws Exception {
        MMtelSession call = voiceCall();
        assertEquals(MMtelSession.MEDIA_NONE, call.getVideoMediaType());

        ImsEngine.network().remoteOffersVideo(call.getSessionId());
        Intent popup = rig.awaitScreen();
        assertEquals(VideoOfferActivity.class.getName(), popup.getComponent().getClassName());
        VideoOfferActivity offer = rig.open(VideoOfferActivity.class, popup);
        offer.findViewById(R.id.incoming_videoshare_accept_button).performClick();
        assertTrue(offer.isFinishing());

        Intent screen = shadowOf(offer).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), screen.getComponent().getClassName());
        VideoCallActivity video = rig.open(VideoCallActivity.class, screen);
        video.videoOutView.surfaceCreated(video.videoOutView.getHolder());
        video.videoInMiniView.surfaceCreated(video.videoInMiniView.getHolder());
        assertTrue(rig.waitFor(() -> call.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE
                && call.getState() == MMtelSession.STATE_ACTIVE));
        assertEquals(call.getSessionId(), video.currentSession.getSessionId());
        // Once the video plays, "connecting" is gone.
        android.widget.TextView waiting = video.findViewById(R.id.videofs_text_waiting);
        assertTrue(waiting.getText().toString(), rig.waitFor(() -> waiting.getVisibility() != android.view.View.VISIBLE
                || !waiting.getText().toString().equals(video.getString(R.string.video_call_fullscreen_connecting))));
    }

    @Test
    public void declinedOfferKeepsVoiceCall() throws Exception {
        MMtelSession call = voiceCall();
        ImsEngine.network().remoteOffersVideo(call.getSessionId());
        VideoOfferActivity offer = rig.open(VideoOfferActivity.class, rig.awaitScreen());
        assertEquals(MMtelSession.STATE_ACTIVE_OFFER_RECEIVED, call.getState());
        offer.findViewById(R.id.incoming_videoshare_decline_button).performClick();
        assertTrue(offer.isFinishing());
        assertTrue(rig.waitFor(() -> call.getState() == MMtelSession.STATE_ACTIVE));
        assertEquals(MMtelSession.MEDIA_NONE, call.getVideoMediaType());
        assertEquals(null, shadowOf(offer).getNextStartedActivity());
    }

    @Test
    public void offerGoesWithEndedCall() throws Exception {
        MMtelSession call = voiceCall();
        ImsEngine.network().remoteOffersVideo(call.getSessionId());
        VideoOfferActivity offer = rig.open(VideoOfferActivity.class, rig.awaitScreen());
        ImsEngine.network().remoteHangsUp(call.getSessionId());
        // At once, not on the popup's own 30 s timeout.
        ImsEngine.awaitIdle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offer.isFinishing());
        assertEquals(null, shadowOf(offer).getNextStartedActivity());
    }

    @Test
    public void leftOfferIsDeclined() throws Exception {
        MMtelSession call = voiceCall();
        ImsEngine.network().remoteOffersVideo(call.getSessionId());
        ActivityController<VideoOfferActivity> offer =
                Robolectric.buildActivity(VideoOfferActivity.class, rig.awaitScreen()).setup();
        assertEquals(MMtelSession.STATE_ACTIVE_OFFER_RECEIVED, call.getState());
        // The user goes elsewhere without answering.
        offer.pause().stop();
        assertTrue(rig.waitFor(() -> call.getState() == MMtelSession.STATE_ACTIVE));
        assertEquals(MMtelSession.MEDIA_NONE, call.getVideoMediaType());
        offer.destroy();
    }
}
