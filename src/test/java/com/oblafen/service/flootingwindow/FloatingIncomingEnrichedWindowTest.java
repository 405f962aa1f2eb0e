package com.oblafen.service.flootingwindow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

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

import java.util.List;

/**
 * A phone call that rings while signed in opens the incoming enriched-call window over the
 * phone's screen; it goes away once the call is picked up.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingIncomingEnrichedWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    /** The next request the app sent to the window service. */
    private Intent nextRequest() throws Exception {
        final Intent[] found = new Intent[1];
        running.waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null
                        && FloatingIncomingEnrichedWindow.class.getName().equals(i.getComponent().getClassName())) {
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
    public void ringingCallOpensWindowUntilPickedUp() throws Exception {
        running = RunningService.signedIn();
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        running.waitFor(() -> false, 500);
        shadowOf(app).clearStartedServices();
        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_RINGING, "+33622222222");
        ServiceController<FloatingIncomingEnrichedWindow> controller =
                Robolectric.buildService(FloatingIncomingEnrichedWindow.class, nextRequest()).create().startCommand(0, 1);
        FloatingIncomingEnrichedWindow window = controller.get();
        FloatingWindowView view = window.getWindow(5);
        assertNotNull(view);
        assertTrue(overlays(window).contains(view));

        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        controller.withIntent(nextRequest()).startCommand(0, 2);
        assertTrue(overlays(window).isEmpty());
    }
}
