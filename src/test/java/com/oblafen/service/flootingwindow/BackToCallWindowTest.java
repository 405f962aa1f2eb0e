package com.oblafen.service.flootingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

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
 * The back-to-call window opens as an overlay of the window manager and closes again, through the
 * requests the app sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackToCallWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextRequest() {
        Intent request = shadowOf(app).getNextStartedService();
        assertNotNull("the window service was not asked", request);
        return request;
    }

    private List<View> overlays(StandOutWindow window) {
        ShadowWindowManagerImpl wm = Shadow.extract(window.windowManager);
        return wm.getViews();
    }

    @Test
    public void opensAndClosesOverlay() {
        BackToCallWindow.show(app);
        ServiceController<BackToCallWindow> controller =
                Robolectric.buildService(BackToCallWindow.class, nextRequest()).create().startCommand(0, 1);
        BackToCallWindow window = controller.get();

        FloatingWindowView view = window.getWindow(4);
        assertNotNull(view);
        assertTrue(overlays(window).contains(view));
        assertNotNull(view.findViewById(com.meldevo.beam.R.id.back_to_call_btn));
        assertTrue(window.isShowing(4));

        BackToCallWindow.removeWindow(app);
        controller.withIntent(nextRequest()).startCommand(0, 2);

        assertNull(window.getWindow(4));
        assertTrue(overlays(window).isEmpty());
        assertTrue(shadowOf(window).isStoppedBySelf());
    }

    @Test
    public void hiddenWindowComesBackWithoutSecondView() {
        BackToCallWindow.show(app);
        ServiceController<BackToCallWindow> controller =
                Robolectric.buildService(BackToCallWindow.class, nextRequest()).create().startCommand(0, 1);
        BackToCallWindow window = controller.get();
        FloatingWindowView view = window.getWindow(4);

        BackToCallWindow.hide(app);
        controller.withIntent(nextRequest()).startCommand(0, 2);
        assertTrue(overlays(window).isEmpty());
        assertTrue(view == window.getWindow(4));

        BackToCallWindow.show(app);
        controller.withIntent(nextRequest()).startCommand(0, 3);
        BackToCallWindow.show(app);
        controller.withIntent(nextRequest()).startCommand(0, 4);
        assertEquals(1, overlays(window).size());
        assertTrue(overlays(window).get(0) == view);
    }
}
