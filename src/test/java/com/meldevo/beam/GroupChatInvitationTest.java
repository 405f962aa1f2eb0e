package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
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

/**
 * A group chat another party starts is joined by itself (the provisioning leaves automatic
 * acceptance on): it shows in the chat history, and its row opens the chat, titled with the group's
 * name, with the messages that came in it. A member typing shows on the row and in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatInvitationTest {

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
    public void joinsGroupChatFromAnotherParty() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        String cid = ImsEngine.network().incomingGroupChat(bob.uri, new String[] { carol.uri }, "Grillkväll");
        ImsEngine.network().incomingGroupMessage(cid, carol.uri, "see you at eight");

        ChatHistoryFragment history = new HomeSupport(running).tab(R.id.tab_history, ChatHistoryFragment.class);
        int[] row = { -1 };
        assertTrue(waitFor(running, () -> (row[0] = groupRow(history, cid)) >= 0));
        history.onListItemClick((ListView) history.getView().findViewById(android.R.id.list), null, row[0], 0);
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        assertEquals(cid, chat.groupChatBundle.getSessionId());
        // the chat's title bar shows the group's name
        android.widget.TextView title = (android.widget.TextView) chat.findViewById(R.id.group_chat_status_line);
        assertTrue(waitFor(running, () -> "Grillkväll".equals(title.getText().toString())));
        ListView rows = chat.getChatListView();
        assertTrue(waitFor(running, () -> shows(rows, "see you at eight")));
        // the open chat shows the members' next messages as they come
        ImsEngine.network().incomingGroupMessage(cid, bob.uri, "bringing salad");
        assertTrue(waitFor(running, () -> shows(rows, "bringing salad")));
        ImsEngine.network().incomingGroupMessage(cid, carol.uri, "great");
        assertTrue(waitFor(running, () -> shows(rows, "great")));
    }

    private static boolean shows(ListView rows, String content) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            if (content.equals(((HistoryEntry) rows.getAdapter().getItem(i)).content)) {
                return true;
            }
        }
        return false;
    }

    /** A member typing shows on the group's row of the Chats tab, and in the chat the row opens. */
    @Test
    public void memberTypingShowsOnRowAndInChat() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Bob Stone", "+33611111111");
        book.addContact("Carol Lind", "+33622222222");
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        String cid = ImsEngine.network().incomingGroupChat(bob.uri, new String[] { carol.uri }, "Grillkväll");
        ChatHistoryFragment history = new HomeSupport(running).tab(R.id.tab_history, ChatHistoryFragment.class);
        ListView list = (ListView) history.getView().findViewById(android.R.id.list);
        int[] row = { -1 };
        assertTrue(waitFor(running, () -> (row[0] = groupRow(history, cid)) >= 0));
        ImsEngine.network().remoteComposingInGroupChat(cid, carol.uri, true);
        assertTrue(waitFor(running, () -> "Carol Lind is typing…".equals(typingOnRow(history, list, row[0]))));
        ImsEngine.network().remoteComposingInGroupChat(cid, bob.uri, true);
        assertTrue(waitFor(running, () -> "Carol Lind, Bob Stone are typing…".equals(typingOnRow(history, list, row[0]))));
        ImsEngine.network().remoteComposingInGroupChat(cid, bob.uri, false);
        assertTrue(waitFor(running, () -> "Carol Lind is typing…".equals(typingOnRow(history, list, row[0]))));

        // The row opens the chat, which tells who is typing there, and when nobody is.
        history.onListItemClick(list, null, row[0], 0);
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        ImsEngine.network().remoteComposingInGroupChat(cid, bob.uri, true);
        android.widget.TextView inChat = (android.widget.TextView) chat.findViewById(R.id.chat_is_typing);
        assertTrue(waitFor(running, () -> chat.getString(R.string.chat_is_composing_multiple, "Carol Lind, Bob Stone")
                .equals(inChat.getText().toString()) && chat.findViewById(R.id.chat_is_typing_area).isShown()));
        ImsEngine.network().remoteComposingInGroupChat(cid, carol.uri, false);
        ImsEngine.network().remoteComposingInGroupChat(cid, bob.uri, false);
        assertTrue(waitFor(running, () -> !chat.findViewById(R.id.chat_is_typing_area).isShown()));
    }

    /** What the group's row of the Chats tab says of who is typing, or null while it says nothing. */
    private static String typingOnRow(ChatHistoryFragment history, ListView list, int row) {
        android.widget.TextView typing = (android.widget.TextView) history.getHistoryAdapter()
                .getView(row, null, list).findViewById(R.id.is_composing);
        return typing.getVisibility() == android.view.View.VISIBLE ? typing.getText().toString() : null;
    }

    /** The Chats tab's row of the group, or -1 while it has none. */
    private static int groupRow(ChatHistoryFragment history, String cid) {
        ArrayAdapter adapter = history.getHistoryAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ChatHistoryItem item = (ChatHistoryItem) adapter.getItem(i);
            if (item.fromGroupChat && cid.equals(item.groupChatEntry.groupSessionId)) {
                return i;
            }
        }
        return -1;
    }
}
