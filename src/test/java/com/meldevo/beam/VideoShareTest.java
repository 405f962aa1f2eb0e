package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.meldevo.oblafen.videoshare.VideoShareServiceImpl;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.mmtel.MMtelSession;
import com.meldevo.portal.controllers.VoiceCallHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
        // Erin's client takes calls and video shares (16)
        rig.party("+33666666666", "Erin").caps |= 16;
        new AddressBookSupport().addContact("Erin", "+33666666666");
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

    /** The user dials the contact on the home's keypad (national form); returns the call's screen, the call active. */
    private DialerInCallActivity call() throws Exception {
        HomeActivityPager home = rig.keypad("0666666666");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        while (rig.nextScreen() != null) { }
        home.findViewById(R.id.keypad_call_button).performClick();
        rig.open(DiscoveryCallCapActivity.class, rig.awaitScreen());
        DialerInCallActivity screen = rig.open(DialerInCallActivity.class, rig.awaitScreen());
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null
                && VoiceCallHandler.getInstance().getForegroundSession().getState() == MMtelSession.STATE_ACTIVE));
        return screen;
    }

    /** The share's screen names the contact, and hides the Recording bar (the shipped config shows no recording). */
    private void assertNamed(VideoShareActivity screen) throws Exception {
        android.widget.TextView name = screen.findViewById(R.id.contact_row_name);
        assertTrue(rig.waitFor(() -> "Erin".equals(name.getText().toString())));
        assertTrue(name.isShown());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.recording_area).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveVideoIsSharedWithContact() throws Exception {
        DialerInCallActivity inCall = call();
        // The call screen's camera button shares the camera with the contact.
        android.view.View camButton = inCall.findViewById(R.id.dialer_camera_share_button);
        assertTrue(rig.waitFor(() -> camButton.isEnabled()));
        while (rig.nextScreen() != null) { }
        camButton.performClick();
        Intent screen = rig.awaitScreen();
        assertEquals(VideoShareActivity.class.getName(), screen.getComponent().getClassName());
        VideoShareActivity sharing = rig.open(VideoShareActivity.class, screen);
        // The camera's surface is made: the share starts.
        VideoInSurfaceView camera = sharing.findViewById(R.id.videofs_video_in);
        assertEquals(android.view.View.VISIBLE, camera.getVisibility());
        camera.surfaceCreated(camera.getHolder());
        assertTrue(rig.waitFor(() -> shares().getOutgoingState() == VideoShareServiceImpl.STATE_ACTIVE));
        assertTrue(shares().getRemoteUri().contains("33666666666"));
        assertNamed(sharing);
        ScreensFromHomeTest.picture(sharing, "video_share");

        // The contact hangs up: the share ends with the call and its screen closes; a share the
        // contact then offers opens its screen.
        ImsEngine.network().remoteHangsUp(VoiceCallHandler.getInstance().getForegroundSession().getSessionId());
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
        assertNamed(shown);
    }
}
