package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.history.HistoryEntry;

/** The messages the contact sends show in the open chat with that contact as they come, with message sounds on. */
@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest {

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
    public void receivesMessage() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        ChatActivity chat = openChat(running, bob);

        ListView list = chat.getChatListView();
        String[] messages = {"hi there", "are you there?"};
        for (int i = 0; i < messages.length; i++) {
            int count = i + 1;
            ImsEngine.network().incomingMessage(bob.uri, messages[i]);
            assertTrue(waitFor(running, () -> list.getAdapter() != null && list.getAdapter().getCount() == count));
            HistoryEntry entry = (HistoryEntry) list.getAdapter().getItem(i);
            assertEquals(messages[i], entry.content);
            assertFalse(entry.isOutgoing);
        }
    }
}
