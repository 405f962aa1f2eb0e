package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The open chat tells while the contact is typing, and stops telling when the contact stops; while
 * the user types, the field with its text and the Send button stay on screen, and Send sends.
 */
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
        ContactCardActivity card = new HomeSupport(running).contactCard();
        assertTrue(running.waitFor(() -> card.findViewById(R.id.chat_btn).hasOnClickListeners()));
        card.findViewById(R.id.chat_btn).performClick();
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        View typing = chat.findViewById(R.id.chat_is_typing_area);
        assertEquals(View.GONE, typing.getVisibility());

        ImsEngine.network().remoteComposing(bob.uri, true);
        assertTrue(waitFor(running, () -> typing.getVisibility() == View.VISIBLE));
        String text = ((TextView) chat.findViewById(R.id.chat_is_typing)).getText().toString();
        assertEquals(chat.getString(R.string.chat_is_composing, "Bob Stone"), text);
        assertTrue(text, text.startsWith("Bob Stone ") && !text.contains("%"));

        ImsEngine.network().remoteComposing(bob.uri, false);
        assertTrue(waitFor(running, () -> typing.getVisibility() == View.GONE));

        // The user types: the Send button fades in over the attachment buttons, the field stays.
        EditText composer = (EditText) chat.findViewById(R.id.chat_composer);
        composer.setText("Hej Klara");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Hej Klara", composer.getText().toString());
        assertOnScreen(composer);
        assertOnScreen(chat.findViewById(R.id.chat_send_button));
        chat.findViewById(R.id.chat_send_button).performClick();
        assertTrue(waitFor(running, () -> bob.messages.contains("Hej Klara")));
    }

    /** Shown, with a size, inside its window. */
    static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        assertTrue(view.getResources().getResourceEntryName(view.getId()), view.isShown() && view.getWidth() > 0
                && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth()
                && at[1] + view.getHeight() <= root.getHeight());
    }
}
