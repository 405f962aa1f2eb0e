package com.oblafen.service.flootingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.controllers.UIController;
import com.oblafen.service.RunningService;
import com.oblafen.service.controller.OblafenController;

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

import oblafen.history.HistoryEntry;

/**
 * A message that arrives while the app is in the background opens the floating chat window over
 * other apps, with the message; the app hides it again.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingChatWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    private Intent nextRequest() {
        Intent request = shadowOf(app).getNextStartedService();
        assertNotNull("the window service was not asked", request);
        return request;
    }

    private static List<View> overlays(StandOutWindow window) {
        ShadowWindowManagerImpl wm = Shadow.extract(window.windowManager);
        return wm.getViews();
    }

    @Test
    public void incomingMessageOpensAndHidesChatWindow() throws Exception {
        running = RunningService.signedIn();
        HistoryEntry entry = new HistoryEntry("See you at noon", HistoryEntry.TYPE_IM);
        entry.remoteUri = OblafenController.getClientImpl().formatUriFromPhoneNumber("+33600000002");
        entry.isOutgoing = false;
        entry.timestamp = System.currentTimeMillis();

        shadowOf(app).clearStartedServices();
        UIController.showFloatingChat(true, null, entry);
        ServiceController<FloatingChatWindow> controller =
                Robolectric.buildService(FloatingChatWindow.class, nextRequest()).create().startCommand(0, 1);
        FloatingChatWindow window = controller.get();
        FloatingWindowView view = window.getWindow(4);
        assertNotNull(view);
        assertTrue(overlays(window).contains(view));
        assertEquals("See you at noon",
                ((TextView) view.findViewById(com.meldevo.beam.R.id.floating_msg)).getText().toString());

        UIController.showFloatingChat(false, null, null);
        controller.withIntent(nextRequest()).startCommand(0, 2);
        assertTrue(overlays(window).isEmpty());
    }
}
