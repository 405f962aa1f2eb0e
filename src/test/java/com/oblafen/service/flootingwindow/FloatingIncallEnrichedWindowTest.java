package com.oblafen.service.flootingwindow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.meldevo.beam.TimeFormatter;
import com.meldevo.utils.NetworkMode;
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
 * The in-call window, asked for while the phone's dialer shows a call, opens its menu over the
 * dialer; the app hides it once the phone call has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingIncallEnrichedWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    /** The next request of this code (3 show, 2 hide) that the app sent to the in-call window service. */
    private Intent nextRequest(int requestCode) throws Exception {
        final Intent[] found = new Intent[1];
        running.waitFor(() -> {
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
    public void opensDuringCallAndHidesWhenCallEnds() throws Exception {
        running = RunningService.signedIn();
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+33622222222");

        TimeFormatter.showIncallFloatingWindow(app, true, NetworkMode.MODE_CS, "");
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
