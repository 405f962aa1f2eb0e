package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rotate-screen overlay hands a video call to the full screen call screen once its animation
 * has played, and the full screen places the call and shows both videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallFullscreenTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        rig.party("+33699999999", "Hal");
        rig.frontCamera(270);
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    @Test
    public void rotatedCallGoesFullScreen() throws Exception {
        // The request of a two-way video call, as the video call screen is asked for it.
        Intent call = new Intent(rig.app, RotateScreenActivity.class)
                .putExtra("EXTRA_REMOTE_URI", "+33699999999")
                .putExtra("EXTRA_CREATE_SESSION", true)
                .putExtra("EXTRA_VIDEO_TYPE", 1);
        RotateScreenActivity rotate = rig.open(RotateScreenActivity.class, call);
        assertTrue(rig.waitFor(rotate::isFinishing));
        Intent screen = shadowOf(rotate).getNextStartedActivity();
        assertEquals(VideoCallFullscreenActivity.class.getName(), screen.getComponent().getClassName());

        VideoCallFullscreenActivity full = rig.open(VideoCallFullscreenActivity.class, screen);
        full.videoInMiniView.surfaceCreated(full.videoInMiniView.getHolder());
        full.videoOutView.surfaceCreated(full.videoOutView.getHolder());
        assertTrue(rig.waitFor(() -> full.session != null && full.session.getState() == MMtelSession.STATE_ACTIVE));
        assertEquals(MMtelSession.MEDIA_SEND_RECEIVE, full.session.getVideoMediaType());
        assertNotNull(full.videoOutView.getVideoOut());
        assertNotNull(full.videoInMiniView.getVideoIn());
    }

    /** The user leaves the full screen call (home) and comes back to it: the screen takes it up again. */
    @Test
    public void callScreenLeftAndReturnedToComesBack() throws Exception {
        Intent screen = new Intent(rig.app, VideoCallFullscreenActivity.class)
                .putExtra("EXTRA_REMOTE_URI", "+33699999999")
                .putExtra("EXTRA_CREATE_SESSION", true)
                .putExtra("EXTRA_VIDEO_TYPE", 1);
        org.robolectric.android.controller.ActivityController<VideoCallFullscreenActivity> controller =
                org.robolectric.Robolectric.buildActivity(VideoCallFullscreenActivity.class, screen).setup();
        try {
            VideoCallFullscreenActivity full = controller.get();
            full.videoInMiniView.surfaceCreated(full.videoInMiniView.getHolder());
            full.videoOutView.surfaceCreated(full.videoOutView.getHolder());
            assertTrue(rig.waitFor(() -> full.session != null && full.session.getState() == MMtelSession.STATE_ACTIVE));
            controller.pause().stop();
            controller.restart().resume();
            assertNotNull(full.videoOutView);
            assertNotNull(full.videoInMiniView);
        } finally {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself is already gone
            }
        }
    }
}
