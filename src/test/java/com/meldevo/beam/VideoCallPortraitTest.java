package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meldevo.portal.controllers.VoiceCallHandler;

import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The portrait call screen places a two-way video call, shows both videos, and its end button
 * ends the call and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallPortraitTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        rig.party("+33688888888", "Bob");
        rig.frontCamera(0);
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    @Test
    public void portraitVideoCallConnectsAndEnds() throws Exception {
        // With an upright front camera, a video call opens the portrait call screen.
        rig.videoCallOnCard("Bob", "+33688888888").performClick();
        Intent call = rig.awaitScreen();
        assertEquals(VideoCallPortraitActivity.class.getName(), call.getComponent().getClassName());
        VideoCallPortraitActivity portrait = rig.open(VideoCallPortraitActivity.class, call);
        VideoInSurfaceView mini = (VideoInSurfaceView) portrait.findViewById(R.id.videofs_mini_video_in);
        VideoOutView out = (VideoOutView) portrait.findViewById(R.id.videofs_video_out);
        mini.surfaceCreated(mini.getHolder());
        out.surfaceCreated(out.getHolder());
        MMtelSession[] session = new MMtelSession[1];
        assertTrue(rig.waitFor(() -> (session[0] = VoiceCallHandler.getInstance()
                .getForegroundSession()) != null
                && session[0].getState() == MMtelSession.STATE_ACTIVE));
        assertEquals(MMtelSession.MEDIA_SEND_RECEIVE, session[0].getVideoMediaType());
        assertNotNull(out.getVideoOut());
        assertNotNull(mini.getVideoIn());

        // The contact's name and the end button are on the screen, below the videos.
        android.view.View end = portrait.findViewById(R.id.videofs_end_call_button);
        int[] at = new int[2];
        end.getLocationInWindow(at);
        assertTrue(end.isShown() && at[1] + end.getHeight() <= portrait.getWindow().getDecorView().getHeight());
        assertEquals("Bob", ((android.widget.TextView) portrait.findViewById(R.id.contact_row_name)).getText().toString());
        end.performClick();
        assertTrue(rig.waitFor(() -> session[0].getState() == MMtelSession.STATE_TERMINATED));
        assertTrue(rig.waitFor(portrait::isFinishing));
    }
}
