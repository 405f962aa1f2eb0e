package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A group chat invitation, with automatic acceptance turned off, is told in a notification; the
 * notification opens the group chat and accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatInvitationTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        running = signIn();
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void acceptsInvitationFromNotification() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        com.oblafen.service.controller.OblafenController.getClientImpl().setConfig("RCS.AUTO_ACCEPT_GROUP_CHAT", "0");

        String cid = ImsEngine.network().incomingGroupChat(bob.uri, new String[] { carol.uri }, "party");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] invite = new Notification[1];
        assertTrue(running.waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                Intent i = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                if (i != null && cid.equals(i.getStringExtra("EXTRA_SESSION_URI"))) {
                    invite[0] = n;
                }
            }
            return invite[0] != null;
        }));
        Intent intent = shadowOf(invite[0].contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());

        ChatActivity chat = open(running, ChatActivity.class, intent);
        assertEquals(cid, chat.groupChatBundle.getSessionId());
        assertTrue(waitFor(running, () -> {
            oblafen.chat.RcsGroupChatInfo info = OblafenController.getInstance().getGroupChatService().getGroupChatInfo(cid);
            return info != null && info.connectivityState == 2;
        }));
        assertNotNull(chat.groupChatBundle.getParticipantList());
    }
}
