package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.Uri;

/** A group chat started with two contacts reaches both; a message sent in it reaches every member. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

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
    public void startsGroupChatAndSends() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        ArrayList<Uri> picked = new ArrayList<Uri>();
        picked.add(new Uri(bob.uri));
        picked.add(new Uri(carol.uri));
        // What the contact picker's result starts: a new group with a subject, created on opening.
        Intent intent = ChatActivity.buildGroupChatIntent(RuntimeEnvironment.getApplication(), picked, null)
                .putExtra("EXTRA_SUBJECT", "Trip").putExtra("EXTRA_ACTION", 2);
        ChatActivity chat = open(running, ChatActivity.class, intent);
        assertTrue(chat.groupChatBundle.hasSessionId());
        String sessionId = chat.groupChatBundle.getSessionId();
        assertTrue(waitFor(running, () -> chat.groupChatBundle.getParticipantList().size() == 2));

        EditText composer = (EditText) chat.findViewById(R.id.chat_composer);
        composer.setText("hello all");
        chat.findViewById(R.id.chat_send_button).performClick();

        assertTrue(waitFor(running, () -> bob.messages.contains("hello all") && carol.messages.contains("hello all")));
        assertTrue(sessionId.equals(chat.groupChatBundle.getSessionId()));
    }
}
