package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.meldevo.oblafen.videoshare.VideoShareServiceImpl;
import com.meldevo.portal.controllers.OblafenController;

import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a device whose front camera sensor stands upright, live video is shared from the portrait
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSharePortraitTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        rig.party("+33611111112", "Ivy");
        rig.frontCamera(0);
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    private static VideoShareServiceImpl shares() throws Exception {
        return (VideoShareServiceImpl) OblafenController.getOblafenClient().getService("videoshare");
    }

    @Test
    public void liveVideoIsSharedInPortrait() throws Exception {
        Activity contact = rig.open(Activity.class, new Intent(rig.app, Activity.class));
        TimeFormatter.openVideoShareWithUri(contact, "sip:+33611111112@localhost", 1);
        Intent screen = rig.awaitScreen();
        assertEquals(VideoSharePortraitActivity.class.getName(), screen.getComponent().getClassName());
        VideoSharePortraitActivity sharing = rig.open(VideoSharePortraitActivity.class, screen);
        for (int id : new int[] { R.id.videofs_video_in, R.id.videofs_mini_video_in }) {
            VideoInSurfaceView camera = sharing.findViewById(id);
            camera.surfaceCreated(camera.getHolder());
        }
        VideoOutView out = sharing.findViewById(R.id.videofs_video_out);
        out.surfaceCreated(out.getHolder());
        assertTrue(rig.waitFor(() -> shares().getOutgoingState() == VideoShareServiceImpl.STATE_ACTIVE));
        assertTrue(shares().getRemoteUri().contains("33611111112"));
    }
}
