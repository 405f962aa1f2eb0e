package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.oblafen.service.flootingwindow.FloatingWindowView;
import com.oblafen.service.flootingwindow.SmartVideoWindow;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * A video call in the floating window, as the user chose in the video call settings: held and
 * resumed from the window's buttons; the window made small and full screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallFloatingTest {

    private CallRig rig;
    private ServiceController<SmartVideoWindow> service;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        rig.party("+33688888888", "Gus");
        rig.frontCamera(270);
        rig.app.getSharedPreferences("SettingsCallVideoActivity2", 0).edit()
                .putBoolean(SettingsCallVideoActivity.SETTING_VIDEOCALL_FLOATING, true).commit();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        rig.destroy();
    }

    /** The next request the app sent the floating window service. */
    private Intent windowRequest() {
        Intent request;
        while ((request = shadowOf(rig.app).getNextStartedService()) != null) {
            if (request.getComponent() != null
                    && SmartVideoWindow.class.getName().equals(request.getComponent().getClassName())) {
                return request;
            }
        }
        return null;
    }

    /** Places a video call from a contact; the floating window takes it. */
    private FloatingWindowView placeCall() throws Exception {
        Activity contact = Robolectric.buildActivity(Activity.class).setup().get();
        TimeFormatter.placeVideoCall(contact, new Uri("sip:+33688888888@localhost"));
        Intent request = windowRequest();
        assertNotNull("the floating window was not asked for", request);
        service = Robolectric.buildService(SmartVideoWindow.class, request).create().startCommand(0, 1);
        FloatingWindowView window = service.get().getWindow(4);
        assertNotNull(window);
        assertTrue(rig.waitFor(() -> call() != null && call().getState() == MMtelSession.STATE_ACTIVE));
        assertEquals(MMtelSession.MEDIA_SEND_RECEIVE, call().getVideoMediaType());
        return window;
    }

    private static MMtelSession call() {
        return VoiceCallHandler.getInstance().getForegroundSession();
    }

    @Test
    public void callIsHeldAndResumed() throws Exception {
        FloatingWindowView window = placeCall();
        MMtelSession session = call();
        window.findViewById(R.id.video_call_floating_hold).performClick();
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().isOnHold(session)));
        assertEquals(View.VISIBLE, window.findViewById(R.id.video_call_floating_held).getVisibility());

        window.findViewById(R.id.video_call_floating_hold).performClick();
        assertTrue(rig.waitFor(() -> !VoiceCallHandler.getInstance().isOnHold(session)
                && session.getState() == MMtelSession.STATE_ACTIVE));
        assertEquals(View.GONE, window.findViewById(R.id.video_call_floating_held).getVisibility());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void windowGoesSmallAndFullScreen() throws Exception {
        FloatingWindowView window = placeCall();
        // Full screen, the window has a dark backdrop screen behind it and shows its buttons.
        Intent backdrop = rig.awaitScreen();
        ResolveInfo target = rig.app.getPackageManager().resolveActivity(backdrop, 0);
        assertNotNull(target);
        assertEquals(VideoCallFloatingBackgroundActivity.class.getName(), target.activityInfo.name);
        ActivityController<VideoCallFloatingBackgroundActivity> screen =
                Robolectric.buildActivity(VideoCallFloatingBackgroundActivity.class, backdrop).setup();
        View controls = window.findViewById(R.id.video_call_floating_controls);
        assertEquals(View.VISIBLE, controls.getVisibility());

        // The user leaves the backdrop: the window goes small, the video alone.
        screen.userLeaving();
        Intent request = windowRequest();
        assertNotNull(request);
        service.withIntent(request).startCommand(0, 2);
        assertEquals(View.GONE, controls.getVisibility());
        screen.pause().stop().destroy();

        // A double tap makes it full screen again.
        tap(window);
        tap(window);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(VideoCallFloatingBackgroundActivity.class.getName(), rig.app.getPackageManager()
                .resolveActivity(rig.awaitScreen(), 0).activityInfo.name);
    }
}
