package com.oblafen.service.flootingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.R;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import oblafen.Uri;

/**
 * Messages that arrive while the app is in the background, one-to-one and in a group, are each
 * notified and shown in the floating chat window over other apps; a tap on the window opens the
 * conversation, where the reply is sent.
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

    /** The next request of this code (3 show, 2 hide) the app sent to the floating chat window. */
    private Intent nextRequest(int requestCode) throws Exception {
        final Intent[] found = new Intent[1];
        running.waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null
                        && FloatingChatWindow.class.getName().equals(i.getComponent().getClassName())
                        && i.getIntExtra(StandOutWindow.EXTRA_REQUEST_CODE, 0) == requestCode) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("the floating chat was not asked", found[0]);
        return found[0];
    }

    /** Waits for a notification whose text holds the words. */
    private boolean notified(String words) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return running.waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
                if (text != null && text.toString().contains(words)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static List<View> overlays(StandOutWindow window) {
        ShadowWindowManagerImpl wm = Shadow.extract(window.windowManager);
        return wm.getViews();
    }

    @Test
    public void incomingMessagesAreNotifiedAndShownAndTheReplyIsSent() throws Exception {
        running = RunningService.signedIn();
        Network.Party bob = ImsEngine.network().addParty("+33600000002", "Bob");
        Network.Party carol = ImsEngine.network().addParty("+33600000003", "Carol");
        // Bob chats (IM session, RCS client, file transfer), as the app has discovered.
        bob.caps = 64 | 2048 | 32;
        ContactHelper.refreshServiceCaps(new Uri(bob.uri));
        ImsEngine.awaitIdle();
        shadowOf(app).clearStartedServices();

        ImsEngine.network().incomingMessage(bob.uri, "See you at noon");
        assertTrue(notified("See you at noon"));
        ServiceController<FloatingChatWindow> controller =
                Robolectric.buildService(FloatingChatWindow.class, nextRequest(3)).create().startCommand(0, 1);
        FloatingChatWindow window = controller.get();
        FloatingWindowView view = window.getWindow(4);
        assertTrue(overlays(window).contains(view));
        assertEquals("See you at noon", ((TextView) view.findViewById(R.id.floating_msg)).getText().toString());

        // A tap on the message hides the window and opens the conversation, where the user replies.
        view.findViewById(R.id.floating_msg).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        controller.withIntent(nextRequest(2)).startCommand(0, 2);
        assertTrue(overlays(window).isEmpty());
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, opened).setup();
        ((EditText) screen.get().findViewById(R.id.chat_composer)).setText("On my way");
        screen.get().findViewById(R.id.chat_send_button).performClick();
        assertTrue(running.waitFor(() -> bob.messages.contains("On my way")));
        screen.pause().stop().destroy();

        // The app is in the background again; a member of a group writes to it.
        String cid = ImsEngine.network().incomingGroupChat(bob.uri, new String[] { carol.uri }, "Lunch");
        ImsEngine.awaitIdle();
        ImsEngine.network().incomingGroupMessage(cid, carol.uri, "Table for three");
        assertTrue(notified("Table for three"));
        controller.withIntent(nextRequest(3)).startCommand(0, 3);
        view = window.getWindow(4);
        assertTrue(overlays(window).contains(view));
        assertEquals("Table for three", ((TextView) view.findViewById(R.id.floating_msg)).getText().toString());
    }
}
