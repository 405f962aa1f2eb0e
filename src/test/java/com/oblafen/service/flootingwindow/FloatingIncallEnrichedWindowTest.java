package com.oblafen.service.flootingwindow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import oblafen.Uri;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;

/**
 * The metro variant with floating windows: while the phone's dialer shows a call with an RCS
 * contact, the app opens its in-call window and its menu over the dialer; it hides it once the
 * phone call has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingIncallEnrichedWindowTest {

    private static final String BOB = "+33644444444";

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningService running;

    @After
    public void tearDown() throws Exception {
        if (running != null) {
            // What the app does a second after a phone call, it does before it shuts down.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_IDLE, null);
            running.waitFor(() -> false, 1500);
            running.destroy();
        }
    }

    /** The next request of this code (3 show, 2 hide) that the app sent to the in-call window service. */
    private Intent nextRequest(int requestCode) throws Exception {
        final Intent[] found = new Intent[1];
        running.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null
                        && FloatingIncallEnrichedWindow.class.getName().equals(i.getComponent().getClassName())
                        && i.getIntExtra(StandOutWindow.EXTRA_REQUEST_CODE, 0) == requestCode) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("the window service was not asked", found[0]);
        return found[0];
    }

    private static List<View> overlays(StandOutWindow window) {
        ShadowWindowManagerImpl wm = Shadow.extract(window.windowManager);
        return wm.getViews();
    }

    @Test
    public void opensOverTheDialersCallAndHidesWhenCallEnds() throws Exception {
        running = RunningService.signedIn();
        // The app as the metro variant builds it: its config names the variant and floats its windows.
        AppSettings metro = NetworkConfigLoader.loadConfig("/com/meldevo/beam/app/config.xml");
        metro.productName = "beammeto_metro_test";
        metro.useFloatingWindow = true;
        java.lang.reflect.Field config = BeamApp.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(BeamApp.getInstance(), metro);

        // Bob's client, as the app has seen it, shares images, video, chat and location in calls.
        Network.Party bob = ImsEngine.network().addParty(BOB, "Bob");
        bob.caps = 8 | 16 | 64 | 65536;
        OblafenController.getInstance().getBuddyListService().discoverServiceCaps(new Uri(bob.uri));
        assertTrue(running.waitFor(() -> OblafenController.getInstance().getBuddyListService().getCachedUri(bob.uri) != null));

        // The app's overlay service runs, as the app binds to it during a call.
        ServiceController<DialerNativeOverlayWindow> overlay = Robolectric.buildService(DialerNativeOverlayWindow.class).create();
        Intent bind = new Intent(app, DialerNativeOverlayWindow.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DialerNativeOverlayWindow.class), overlay.get().onBind(bind));

        // The user calls Bob from the phone's own dialer; its call screen comes to the front.
        com.meldevo.beam.CallRig.phoneDialerCalls(app, BOB);
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        ServiceController<FloatingIncallEnrichedWindow> controller =
                Robolectric.buildService(FloatingIncallEnrichedWindow.class, nextRequest(3)).create().startCommand(0, 1);
        FloatingIncallEnrichedWindow window = controller.get();
        FloatingWindowView view = window.getWindow(6);
        assertNotNull(view);
        assertTrue(overlays(window).contains(view));
        assertNotNull(view.findViewById(com.meldevo.beam.R.id.overlay_chat_button));

        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        controller.withIntent(nextRequest(2)).startCommand(0, 2);
        assertTrue(overlays(window).isEmpty());
    }
}
