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

/** A message the contact sends shows in the open chat with that contact. */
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

        ImsEngine.network().incomingMessage(bob.uri, "hi there");

        ListView list = chat.getChatListView();
        assertTrue(waitFor(running, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        HistoryEntry entry = (HistoryEntry) list.getAdapter().getItem(0);
        assertEquals("hi there", entry.content);
        assertFalse(entry.isOutgoing);
    }
}
