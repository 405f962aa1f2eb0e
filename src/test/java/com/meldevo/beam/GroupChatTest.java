package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.EditText;

import com.meldevo.ContactEntry;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.Uri;

/** A group chat started with two contacts reaches both; a message sent in it reaches every member. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Bob", "+33611111111");
        book.addContact("Carol", "+33622222222");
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
        // The chat history's group chat button opens the group picker.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), HomeActivityPager.class)
                .putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_HISTORY);
        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class, tab).setup().get();
        ChatHistoryFragment[] history = new ChatHistoryFragment[1];
        assertTrue(running.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChatHistoryFragment && f.getView() != null) {
                    history[0] = (ChatHistoryFragment) f;
                }
            }
            return history[0] != null;
        }));
        history[0].getView().findViewById(R.id.create_group_chat).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // On the screen (visible): its list holds the focus.
        GroupChatContactPickerActivity picker = Robolectric.buildActivity(GroupChatContactPickerActivity.class, pick)
                .setup().visible().get();

        // Bob and Carol are picked, and the group starts.
        ListView contacts = picker.getListView();
        assertTrue(waitFor(running, () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() >= 2));
        for (int i = contacts.getAdapter().getCount() - 1; i >= 0; i--) {
            Object row = contacts.getAdapter().getItem(i);
            if (row instanceof ContactEntry && ((ContactEntry) row).uri != null) {
                picker.onListItemClick(contacts, null, i, 0);
            }
        }
        picker.findViewById(R.id.bottom_bar_start_button).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ChatActivity chat = open(running, ChatActivity.class, shadowOf(home).getNextStartedActivity());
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
