package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.meldevo.oblafen.videoshare.VideoShareServiceImpl;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * Live video shared with a contact, and a contact's shared video taken.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShareTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        rig.party("+33666666666", "Erin");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    private static VideoShareServiceImpl shares() throws Exception {
        return (VideoShareServiceImpl) OblafenController.getOblafenClient().getService("videoshare");
    }

    @Test
    public void liveVideoIsSharedWithContact() throws Exception {
        Activity contact = rig.open(Activity.class, new Intent(rig.app, Activity.class));
        TimeFormatter.openVideoShareWithUri(contact, "sip:+33666666666@localhost", 1);
        Intent screen = rig.awaitScreen();
        assertEquals(VideoShareActivity.class.getName(), screen.getComponent().getClassName());
        VideoShareActivity sharing = rig.open(VideoShareActivity.class, screen);
        // The camera's surface is made: the share starts.
        VideoInSurfaceView camera = sharing.findViewById(R.id.videofs_video_in);
        assertEquals(android.view.View.VISIBLE, camera.getVisibility());
        camera.surfaceCreated(camera.getHolder());
        assertTrue(rig.waitFor(() -> shares().getOutgoingState() == VideoShareServiceImpl.STATE_ACTIVE));
        assertTrue(shares().getRemoteUri().contains("33666666666"));

        // The user ends the share; a share the contact then offers opens its screen.
        sharing.findViewById(R.id.videofs_end_button).performClick();
        assertTrue(rig.waitFor(() -> shares().getOutgoingState() == VideoShareServiceImpl.STATE_NONE
                && sharing.isFinishing()));
        while (rig.nextScreen() != null) { }
        ImsEngine.network().incomingVideoShare("+33666666666");
        Intent offered = rig.awaitScreen();
        assertEquals(IncomingVideoShareActivity.class.getName(),
                rig.app.getPackageManager().resolveActivity(offered, 0).activityInfo.name);
    }

    @Test
    public void incomingShareIsAccepted() throws Exception {
        ImsEngine.network().incomingVideoShare("+33666666666");
        Intent screen = rig.awaitScreen();
        // The screen is asked for by action: the package manager finds it.
        android.content.pm.ResolveInfo target = rig.app.getPackageManager().resolveActivity(screen, 0);
        assertNotNull(target);
        assertEquals(IncomingVideoShareActivity.class.getName(), target.activityInfo.name);
        IncomingVideoShareActivity incoming = rig.open(IncomingVideoShareActivity.class, screen);
        incoming.findViewById(R.id.incoming_videoshare_accept_button).performClick();
        Intent share = rig.awaitScreen();
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        VideoShareActivity shown = rig.open(VideoShareActivity.class, share);
        VideoOutView remoteVideo = shown.findViewById(R.id.videofs_video_out);
        remoteVideo.surfaceCreated(remoteVideo.getHolder());
        assertTrue(rig.waitFor(() -> shares().getIncomingState() == VideoShareServiceImpl.STATE_ACTIVE));
        assertEquals(android.view.View.VISIBLE, remoteVideo.getVisibility());
        assertNotNull(remoteVideo.getVideoOut());
    }
}
