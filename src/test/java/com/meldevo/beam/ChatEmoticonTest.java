package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonElement;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.Uri;

/** The emoticon panel of the chat puts the picked emoticon into the message at the cursor. */
@RunWith(RobolectricTestRunner.class)
public class ChatEmoticonTest {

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
    public void insertsEmoticonIntoMessage() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        // Laid out: the panel is built once the screen has its size (the chat has no rows yet).
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildChatIntent(RuntimeEnvironment.getApplication(), new Uri(bob.uri), -1)).setup().get();
        running.waitFor(() -> false, 500);
        EditText composer = (EditText) chat.findViewById(R.id.chat_composer);
        composer.setText("hi ");
        composer.setSelection(3);

        chat.findViewById(R.id.chat_emoticons).performClick();
        assertTrue(running.waitFor(() -> chat.emoticonShown));
        GridView grid = (GridView) chat.findViewById(R.id.grid);
        assertNotNull(grid);
        assertTrue(grid.getAdapter().getCount() > 0);
        EmoticonElement first = (EmoticonElement) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);

        assertEquals("hi " + first.text.trim(), composer.getText().toString());
    }
}
