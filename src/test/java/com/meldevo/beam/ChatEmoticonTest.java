package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonElement;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat's smiley button opens the smiley panel: its set tabs show, a touched tab turns selected
 * and fills the grid with its set, and a picked smiley goes into the message at the cursor.
 */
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
        new AddressBookSupport().addContact("Bob", "+33611111111");
        rcsContact(running, "+33611111111", "Bob");
        ContactCardActivity card = new HomeSupport(running).contactCard();
        assertTrue(HomeSupport.waitWithClock(running, () -> card.findViewById(R.id.chat_btn).hasOnClickListeners()));
        card.findViewById(R.id.chat_btn).performClick();
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        running.waitFor(() -> false, 500);
        EditText composer = (EditText) chat.findViewById(R.id.chat_composer);
        composer.setText("hi ");
        composer.setSelection(3);

        chat.findViewById(R.id.chat_emoticons).performClick();
        assertTrue(waitFor(running, () -> chat.emoticonShown));
        GridView grid = (GridView) chat.findViewById(R.id.grid);
        View faces = chat.findViewById(R.id.emoji_tab0);
        View nature = chat.findViewById(R.id.emoji_tab2);
        assertTrue(waitFor(running, () -> grid.getChildCount() > 0));
        for (View tab : new View[] { faces, nature }) {
            assertTrue(tab.isShown() && tab.getWidth() > 0 && tab.getHeight() > 0);
        }
        // each smiley of the grid is drawn with its picture, at a size
        View cell = grid.getChildAt(0).findViewById(R.id.emoticon_btn);
        assertTrue(cell.isShown() && cell.getWidth() > 0 && cell.getHeight() > 0);
        assertTrue(faces.isSelected());
        String shown = ((EmoticonElement) grid.getAdapter().getItem(0)).text;

        nature.performClick();
        assertTrue(nature.isSelected());
        assertFalse(faces.isSelected());
        assertNotEquals(shown, ((EmoticonElement) grid.getAdapter().getItem(0)).text);
        EmoticonElement picked = (EmoticonElement) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);

        assertEquals("hi " + picked.text.trim(), composer.getText().toString());
    }

    /**
     * Five smileys picked on one chat screen and a sixth on the next stay favourites together: the
     * chat screen opened after that shows the favourites tab.
     */
    @Test
    public void favouritesPickedOnEarlierChatScreensAreKept() throws Exception {
        new AddressBookSupport().addContact("Bob", "+33611111111");
        rcsContact(running, "+33611111111", "Bob");
        ContactCardActivity card = new HomeSupport(running).contactCard();
        assertTrue(HomeSupport.waitWithClock(running, () -> card.findViewById(R.id.chat_btn).hasOnClickListeners()));
        pickSmileys(card, 0, 5);
        pickSmileys(card, 5, 6);

        card.findViewById(R.id.chat_btn).performClick();
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        assertTrue(waitFor(running, () -> chat.findViewById(R.id.emoji_tab_favorite) != null));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emoji_tab_favorite).getVisibility());
    }

    /** Opens the chat from the card, picks the smileys from..to-1 of its first set, and leaves it. */
    private void pickSmileys(ContactCardActivity card, int from, int to) throws Exception {
        card.findViewById(R.id.chat_btn).performClick();
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        chat.findViewById(R.id.chat_emoticons).performClick();
        assertTrue(waitFor(running, () -> chat.emoticonShown));
        GridView grid = (GridView) chat.findViewById(R.id.grid);
        assertTrue(waitFor(running, () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= to));
        for (int i = from; i < to; i++) {
            grid.performItemClick(null, i, i);
        }
        chat.finish();
    }
}
