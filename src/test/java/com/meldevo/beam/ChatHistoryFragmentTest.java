package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldevo.beam.views.PagerTab;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import oblafen.Uri;

/**
 * The history page of the home screen lists the conversations, each with its unread count; a tap
 * opens the chat with that contact; a conversation can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryFragmentTest {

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
    public void listsOpensAndDeletesConversations() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        ImsEngine.network().incomingMessage(bob.uri, "one");
        ImsEngine.network().incomingMessage(bob.uri, "two");
        ImsEngine.network().incomingMessage(carol.uri, "three");
        ImsEngine.awaitIdle();
        running.waitFor(() -> false, 300);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivityPager.class)
                .putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_HISTORY);
        HomeActivityPager home = Robolectric.buildActivity(HomeActivityPager.class, intent).setup().get();
        ChatHistoryFragment[] found = new ChatHistoryFragment[1];
        assertTrue(running.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChatHistoryFragment && f.getView() != null) {
                    found[0] = (ChatHistoryFragment) f;
                }
            }
            return found[0] != null;
        }));
        ChatHistoryFragment history = found[0];
        assertTrue(waitFor(running, () -> history.getHistoryAdapter() != null && history.getHistoryAdapter().getCount() == 2));
        ArrayAdapter adapter = history.getHistoryAdapter();
        ChatHistoryItem bobs = item(adapter, bob.uri);
        assertNotNull(bobs);
        assertEquals(2, bobs.unreadCount);
        assertEquals(1, item(adapter, carol.uri).unreadCount);

        // A tap opens the chat with Bob.
        ListView list = (ListView) history.getView().findViewById(android.R.id.list);
        history.onListItemClick(list, null, adapter.getPosition(bobs), 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.uri, ((Uri) chat.getParcelableExtra("EXTRA_URI")).getUri());

        // Delete, in the menu of Bob's row, asks about his conversation alone and leaves Carol's.
        assertTrue(list.showContextMenuForChild(list.getChildAt(adapter.getPosition(bobs) - list.getFirstVisiblePosition())));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this conversation?", String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(running, () -> history.getHistoryAdapter().getCount() == 1
                && item(history.getHistoryAdapter(), carol.uri) != null));
    }

    /** A blocked contact's conversation is left out of the list; the others stay. */
    @Test
    public void blockedContactIsNotListed() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        ImsEngine.network().incomingMessage(bob.uri, "one");
        ImsEngine.network().incomingMessage(carol.uri, "two");
        ImsEngine.awaitIdle();
        com.meldevo.portal.controllers.OblafenController.getInstance().getMessagingService().addBlockedUri(bob.uri);

        HomeSupport home = new HomeSupport(running);
        ChatHistoryFragment history = home.tab(R.id.tab_history, ChatHistoryFragment.class);
        assertTrue(waitFor(running, () -> history.getHistoryAdapter() != null
                && item(history.getHistoryAdapter(), carol.uri) != null));
        running.waitFor(() -> false, 300);
        assertEquals(1, history.getHistoryAdapter().getCount());
        assertEquals(null, item(history.getHistoryAdapter(), bob.uri));
    }

    /** After the screen is paused and resumed (a dialog-style screen came over it), a contact's typing still shows on its row. */
    @Test
    public void typingShowsAfterPauseAndResume() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        ImsEngine.network().incomingMessage(bob.uri, "one");
        ImsEngine.awaitIdle();
        HomeSupport home = new HomeSupport(running);
        ChatHistoryFragment history = home.tab(R.id.tab_history, ChatHistoryFragment.class);
        assertTrue(waitFor(running, () -> history.getHistoryAdapter() != null
                && item(history.getHistoryAdapter(), bob.uri) != null));
        home.screen.pause().resume();

        ImsEngine.network().remoteComposing(bob.uri, true);
        ListView list = (ListView) history.getView().findViewById(android.R.id.list);
        assertTrue(waitFor(running, () -> {
            ArrayAdapter adapter = history.getHistoryAdapter();
            android.view.View row = adapter.getView(adapter.getPosition(item(adapter, bob.uri)), null, list);
            return row.findViewById(R.id.is_composing).getVisibility() == android.view.View.VISIBLE;
        }));
    }

    /** In the new message picker, a picked contact can still be confirmed after a search is typed and cleared. */
    @Test
    public void pickedContactStaysConfirmableAfterSearchIsCleared() throws Exception {
        new AddressBookSupport().addContact("Bob Smith", "+33611111111");
        rcsContact(running, "+33611111111", "Bob");
        HomeSupport home = new HomeSupport(running);
        ChatHistoryFragment history = home.tab(R.id.tab_history, ChatHistoryFragment.class);
        history.getView().findViewById(R.id.create_chat).performClick();
        ContactPickerActivity picker = HomeSupport.next(running, ContactPickerActivity.class);
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        int[] bobRow = { -1 };
        assertTrue(HomeSupport.waitWithClock(running, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof com.meldevo.ContactEntry && ((com.meldevo.ContactEntry) row).contact != null
                        && "Bob Smith".equals(((com.meldevo.ContactEntry) row).contact.displayName)) {
                    bobRow[0] = i;
                }
            }
            return bobRow[0] >= 0;
        }));
        list.performItemClick(list.getAdapter().getView(bobRow[0], null, list), bobRow[0], list.getAdapter().getItemId(bobRow[0]));
        android.view.View ok = picker.findViewById(R.id.bottom_bar_ok_button);
        assertTrue(ok.isEnabled());

        android.widget.EditText search = (android.widget.EditText) picker.findViewById(R.id.search_text_box_edit);
        search.setText("b");
        search.setText("");
        assertTrue(ok.isEnabled());
    }

    /** Two groups' rows show their unread counts, 2 and 1, as a contact's row shows its own. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void groupRowsShowUnreadCounts() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        String picnic = ImsEngine.network().incomingGroupChat(bob.uri, new String[] { carol.uri }, "Picnic");
        String choir = ImsEngine.network().incomingGroupChat(carol.uri, new String[] { bob.uri }, "Choir");
        ImsEngine.network().incomingGroupMessage(picnic, bob.uri, "at noon?");
        ImsEngine.network().incomingGroupMessage(picnic, carol.uri, "yes");
        ImsEngine.network().incomingGroupMessage(choir, bob.uri, "rehearsal moved");
        ImsEngine.network().incomingMessage(carol.uri, "hi");
        HomeSupport home = new HomeSupport(running);
        ChatHistoryFragment history = home.tab(R.id.tab_history, ChatHistoryFragment.class);
        ListView list = (ListView) history.getView().findViewById(android.R.id.list);
        java.util.Map<String, String> badges = new java.util.HashMap<String, String>();
        boolean shown = waitFor(running, () -> {
            badges.clear();
            for (int i = 0; history.getHistoryAdapter() != null && i < history.getHistoryAdapter().getCount(); i++) {
                android.view.View row = history.getHistoryAdapter().getView(i, null, list);
                android.widget.TextView badge = (android.widget.TextView) row.findViewById(R.id.history_row_unread_badge);
                badges.put(((android.widget.TextView) row.findViewById(R.id.history_row_name)).getText().toString(),
                        badge.getVisibility() == android.view.View.VISIBLE ? badge.getText().toString() : "");
            }
            return badges.equals(java.util.Map.of("Picnic", "2", "Choir", "1", "+33622222222", "1"));
        });
        assertTrue(badges.toString(), shown);
        ScreensFromHomeTest.picture(home.home, "chats_tab_unread");
    }

    private static ChatHistoryItem item(ArrayAdapter adapter, String uri) {
        for (int i = 0; i < adapter.getCount(); i++) {
            ChatHistoryItem item = (ChatHistoryItem) adapter.getItem(i);
            if (item.historyEntry != null && uri.equals(item.historyEntry.remoteUri)) {
                return item;
            }
        }
        return null;
    }
}
