package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.history.HistoryEntry;

/** A chat opened with an RCS contact sends what the user types; the message turns delivered. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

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
    public void sendsMessageAndSeesItDelivered() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        ChatActivity chat = openChat(running, bob);

        EditText composer = (EditText) chat.findViewById(R.id.chat_composer);
        composer.setText("hello Bob");
        chat.findViewById(R.id.chat_send_button).performClick();

        assertTrue(running.waitFor(() -> bob.messages.contains("hello Bob")));
        ListView list = chat.getChatListView();
        assertTrue(waitFor(running, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((HistoryEntry) list.getAdapter().getItem(0)).extraFlags == DELIVERED));
        assertEquals("hello Bob", ((HistoryEntry) list.getAdapter().getItem(0)).content);
        assertEquals("", composer.getText().toString());
    }
}
