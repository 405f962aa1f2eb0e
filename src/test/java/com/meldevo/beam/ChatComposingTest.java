package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The open chat tells while the contact is typing, and stops telling when the contact stops. */
@RunWith(RobolectricTestRunner.class)
public class ChatComposingTest {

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
    public void showsWhenContactIsComposing() throws Exception {
        new AddressBookSupport().addContact("Bob Stone", "+33611111111");
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        ChatActivity chat = openChat(running, bob);
        View typing = chat.findViewById(R.id.chat_is_typing_area);
        assertEquals(View.GONE, typing.getVisibility());

        ImsEngine.network().remoteComposing(bob.uri, true);
        assertTrue(waitFor(running, () -> typing.getVisibility() == View.VISIBLE));
        String text = ((TextView) chat.findViewById(R.id.chat_is_typing)).getText().toString();
        assertEquals(chat.getString(R.string.chat_is_composing, "Bob Stone"), text);
        assertTrue(text, text.startsWith("Bob Stone ") && !text.contains("%"));

        ImsEngine.network().remoteComposing(bob.uri, false);
        assertTrue(waitFor(running, () -> typing.getVisibility() == View.GONE));
    }
}
