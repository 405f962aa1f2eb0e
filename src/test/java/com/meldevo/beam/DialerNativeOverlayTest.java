package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CallSession;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.flootingwindow.DialerNativeOverlayWindow;
import com.oblafen.service.flootingwindow.StandOutWindow;

import oblafen.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;


/**
 * A circuit-switched call on the phone's own dialer with an RCS contact: the app lays its overlay
 * over the dialer, offering the in-call services both ends have.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerNativeOverlayTest {

    private static final String BOB = "+33644444444";
    /** Image share, video share, chat and location push. */
    private static final int IN_CALL_CAPS = 8 | 16 | 64 | 65536;

    private CallRig rig;
    private String productName;
    private ServiceController<DialerNativeOverlayWindow> window;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
        productName = BeamApp.getConfig().productName;
    }

    @After
    public void tearDown() throws Exception {
        // The call ends: the app stops watching the phone app.
        shadowOf((TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // What the app does a second after a call, it does before it shuts down.
        rig.running.waitFor(() -> false, 1500);
        if (window != null) {
            window.destroy();
        }
        BeamApp.getConfig().productName = productName;
        rig.destroy();
    }

    /** Bob, whose client the app has seen before, with the given services. */
    private void bob(int caps) throws Exception {
        Network.Party bob = ImsEngine.network().addParty(BOB, "Bob");
        bob.caps = caps;
        Uri uri = new Uri(bob.uri);
        OblafenController.getInstance().getBuddyListService().discoverServiceCaps(uri);
        assertTrue(rig.waitFor(() -> OblafenController.getInstance().getBuddyListService().getCachedUri(bob.uri) != null));
    }

    /** The app's overlay window service, which the app binds to while a call goes on. */
    private void windowService() {
        window = Robolectric.buildService(DialerNativeOverlayWindow.class).create();
        Intent bind = new Intent(rig.app, DialerNativeOverlayWindow.class);
        shadowOf(rig.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(rig.app, DialerNativeOverlayWindow.class), window.get().onBind(bind));
    }

    /** The overlay the app asked its window service to show. */
    private View overlay() throws Exception {
        Intent[] started = new Intent[1];
        assertTrue("no overlay", rig.waitFor(() -> {
            Intent next = shadowOf(rig.app).getNextStartedService();
            if (next != null && StandOutWindow.ACTION_SEND_DATA.equals(next.getAction())
                    && DialerNativeOverlayWindow.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        }));
        window.get().onStartCommand(started[0], 0, 1);
        assertNotNull(window.get().getWindow(3));
        return window.get().getWindow(3);
    }

    @Test
    public void overlayOffersTheServicesBothEndsHave() throws Exception {
        BeamApp.getConfig().productName = "beammeto_metro_test";
        bob(IN_CALL_CAPS);
        windowService();
        CallRig.phoneDialerCalls(rig.app, BOB);

        View overlay = overlay();
        assertTrue(overlay.findViewById(R.id.overlay_send_file_area).isEnabled());
        assertTrue(overlay.findViewById(R.id.overlay_add_video_area).isEnabled());
        assertTrue(overlay.findViewById(R.id.overlay_location_share_button).isEnabled());
        View chat = overlay.findViewById(R.id.overlay_chat_button);
        assertTrue(chat.isEnabled());

        chat.performClick();
        Intent next = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void overlayScreenKeepsDiscoveringWhileNoShareIsPossible() throws Exception {
        bob(64);
        CallSession call = new CallSession(true);
        call.uri = new Uri(ImsEngine.network().find(BOB).uri, BOB);
        DialerNativeOverlayActivity.show(rig.app, call);
        DialerNativeOverlayActivity overlay = rig.open(DialerNativeOverlayActivity.class,
                shadowOf(rig.app).getNextStartedActivity());

        assertTrue(overlay.findViewById(R.id.overlay_chat_button).isEnabled());
        assertFalse(overlay.findViewById(R.id.overlay_send_file_area).isEnabled());
        assertFalse(overlay.findViewById(R.id.overlay_add_video_area).isEnabled());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.overlay_status_text).getVisibility());
    }
}
