package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.EditText;

import com.meldevo.ContactEntry;
import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/**
 * A group chat started with two contacts reaches both; while the user types, the field with its text
 * and Send stay on screen; a message and a file sent in it reach every
 * member, and the chat's row of the file's transfers opens their list; the chats page's row of the
 * group counts the files as the chat's row does; a group
 * left and opened again from the chats page has both members.
 */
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
        // On the screen (visible), laid out as the device lays it out.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        assertTrue(waitFor(running, () -> chat.getChatListView().getAdapter() != null));
        assertTrue(chat.groupChatBundle.hasSessionId());
        String sessionId = chat.groupChatBundle.getSessionId();
        assertTrue(waitFor(running, () -> chat.groupChatBundle.getParticipantList().size() == 2));
        // The started group's first update replaces the pending group's bar (mode 2) with the live one.
        assertTrue(waitFor(running, () -> chat.bottomBar.getMode() == 3));

        EditText composer = (EditText) chat.findViewById(R.id.chat_composer);
        composer.setText("hello all");
        // The field with its text and Send stay on screen once the Send button has faded in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("hello all", composer.getText().toString());
        ChatComposingTest.assertOnScreen(composer);
        ChatComposingTest.assertOnScreen(chat.findViewById(R.id.chat_send_button));
        chat.findViewById(R.id.chat_send_button).performClick();

        assertTrue(waitFor(running, () -> bob.messages.contains("hello all") && carol.messages.contains("hello all")));
        assertTrue(sessionId.equals(chat.groupChatBundle.getSessionId()));

        // A file shared in the group goes to each member; the chat's row of the transfers lists them.
        java.io.File music = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        java.nio.file.Files.write(new java.io.File(music, "song.txt").toPath(), "la la".getBytes());
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                share(chat, FileTransferPopupItemsAdapter.FileTransferItem.music)).setup().get();
        ChatTestSupport.pickAndSend(running, transfer, "song.txt");
        assertTrue(waitFor(running, () -> bob.files.containsKey("song.txt") && carol.files.containsKey("song.txt")));
        ListView rows = chat.getChatListView();
        int[] row = { -1 };
        assertTrue(waitFor(running, () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (((HistoryEntry) rows.getAdapter().getItem(i)).type == HistoryEntry.TYPE_NOTIFICATION) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }));
        android.view.View transfers = rows.getAdapter().getView(row[0], null, rows).findViewById(R.id.chat_file_transfer_preview);
        assertEquals("2 files", ((android.widget.TextView) transfers.findViewById(R.id.ft_file_name)).getText().toString());
        transfers.performClick();
        GroupFileTransferActivity list = open(running, GroupFileTransferActivity.class, shadowOf(chat).getNextStartedActivity());
        assertTrue(waitFor(running, () -> list.getListView().getAdapter().getCount() == 2));
        // no call: the list's back-to-call bar stays hidden
        assertEquals(android.view.View.GONE, list.findViewById(R.id.back_to_call_btn_area).getVisibility());

        // The home's chats page tells of the files in the group's row as the chat's row does.
        assertTrue(waitFor(running, () -> "2 files".equals(groupRowText(history[0]))));
    }

    /**
     * A group of two members with a message, left on its Members screen and opened again from its
     * row on the Chats tab, has both members in its list and its title bar: the group participant
     * table holds them. The network holds that group alone, whatever ran before; left, the chat and
     * the reopened one show the ended form, and the network holds no group.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leftGroupIsEndedAndReopensEndedWithBothMembers() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        HomeSupport home = new HomeSupport(running);
        ChatHistoryFragment history = home.tab(R.id.tab_history, ChatHistoryFragment.class);
        ChatActivity chat = ChatTestSupport.startGroupFromChatsTab(running, home);
        assertTrue(waitFor(running, () -> chat.groupChatBundle.getParticipantList().size() == 2));
        // The network holds this group alone, whatever ran before this test.
        assertEquals(groupsOnNetwork(), 1, OblafenController.getInstance().getGroupChatService().getAllGroupChats().length);
        ((EditText) chat.findViewById(R.id.chat_composer)).setText("hello all");
        chat.findViewById(R.id.chat_send_button).performClick();
        assertTrue(waitFor(running, () -> bob.messages.contains("hello all") && carol.messages.contains("hello all")));
        // The user leaves the group on its Members screen, then the chat.
        chat.findViewById(R.id.show_group_chat_memebers_btn).performClick();
        Intent membersIntent = shadowOf(chat).getNextStartedActivity();
        GroupChatMembersActivity membersScreen = open(running, GroupChatMembersActivity.class, membersIntent);
        assertEquals("no Leave", android.view.View.VISIBLE, membersScreen.findViewById(R.id.leave_group_chat_btn).getVisibility());
        membersScreen.findViewById(R.id.leave_btn).performClick();
        shadowOf(chat).receiveResult(membersIntent, shadowOf(membersScreen).getResultCode(), shadowOf(membersScreen).getResultIntent());
        boolean left = waitFor(running, () -> OblafenController.getInstance().getGroupChatService().getAllGroupChats().length == 0);
        assertTrue(groupsOnNetwork() + " after leaving " + chat.groupChatBundle.getSessionId(), left);
        assertEnded(chat);
        chat.onBackPressed();
        assertTrue(chat.isFinishing());

        // The group's row on the Chats tab opens it again.
        ListView list = (ListView) history.getView().findViewById(android.R.id.list);
        int[] row = { -1 };
        assertTrue(waitFor(running, () -> {
            for (int i = 0; history.getHistoryAdapter() != null && i < history.getHistoryAdapter().getCount(); i++) {
                row[0] = ((ChatHistoryItem) history.getHistoryAdapter().getItem(i)).fromGroupChat ? i : row[0];
            }
            return row[0] >= 0;
        }));
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], list.getAdapter().getItemId(row[0]));
        ChatActivity reopened = HomeSupport.next(running, ChatActivity.class);
        ArrayList<String> members = new ArrayList<String>();
        assertTrue(waitFor(running, () -> {
            members.clear();
            for (Object member : reopened.groupChatBundle.getParticipantList()) {
                members.add(((Uri) member).getUri());
            }
            return members.size() == 2 && members.contains(bob.uri) && members.contains(carol.uri);
        }));
        assertTrue(waitFor(running, () -> reopened.getChatListView().getAdapter().getCount() > 0
                && reopened.getChatListView().isShown()));
        ScreensFromHomeTest.picture(reopened, "group_reopened");
        String title = ((android.widget.TextView) reopened.findViewById(R.id.chat_participants)).getText().toString();
        assertTrue(title, title.contains("Bob") && title.contains("Carol"));
        assertEnded(reopened);
        // Nothing started the group again.
        assertEquals(groupsOnNetwork(), 0, OblafenController.getInstance().getGroupChatService().getAllGroupChats().length);
    }

    /** The group chats the network holds, to tell in a failure. */
    private static String groupsOnNetwork() throws Exception {
        return "groups " + java.util.Arrays.toString(OblafenController.getInstance().getGroupChatService().getAllGroupChats());
    }

    /** A left group's chat shows its Members but no composer, Send or Add (top bar and side menu). */
    private void assertEnded(ChatActivity chat) throws Exception {
        boolean ended = waitFor(running, () -> chat.findViewById(R.id.show_group_chat_memebers_btn).isShown()
                && !chat.findViewById(R.id.chat_composer).isShown() && !chat.findViewById(R.id.chat_send_button).isShown()
                && !chat.findViewById(R.id.chat_add_participant_button).isShown()
                && chat.findViewById(R.id.chat_side_add_participant).getVisibility() != android.view.View.VISIBLE);
        assertTrue("members " + chat.findViewById(R.id.show_group_chat_memebers_btn).isShown() + ", composer "
                + chat.findViewById(R.id.chat_composer).isShown() + ", send " + chat.findViewById(R.id.chat_send_button).isShown()
                + ", add " + chat.findViewById(R.id.chat_add_participant_button).isShown() + ", side add "
                + chat.findViewById(R.id.chat_side_add_participant).getVisibility() + ", ended " + chat.groupChatBundle.isEnded(), ended);
    }

    /** A group started from the Chats tab, with no message yet, shows the day it was made on its row. */
    @Test
    public void newGroupRowShowsCreationDate() throws Exception {
        rcsContact(running, "+33611111111", "Bob");
        rcsContact(running, "+33622222222", "Carol");
        HomeSupport home = new HomeSupport(running);
        ChatHistoryFragment history = home.tab(R.id.tab_history, ChatHistoryFragment.class);
        ChatActivity chat = ChatTestSupport.startGroupFromChatsTab(running, home);
        home.screen.pause();
        assertTrue(waitFor(running, () -> chat.groupChatBundle.getParticipantList().size() == 2));
        chat.onBackPressed();
        home.screen.resume();
        String[] date = { null, null };
        boolean shown = waitFor(running, () -> {
            android.widget.ArrayAdapter rows = history.getHistoryAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                ChatHistoryItem item = (ChatHistoryItem) rows.getItem(i);
                if (item.fromGroupChat && item.groupChatEntry.creationDate > 0) {
                    date[0] = ((android.widget.TextView) rows.getView(i, null, null)
                            .findViewById(R.id.history_row_date)).getText().toString();
                    date[1] = TimeFormatter.formatTimeOrDate(home.home, item.groupChatEntry.creationDate);
                }
            }
            return date[0] != null && date[0].equals(date[1]);
        });
        assertTrue(date[0] + " is not the creation date " + date[1], shown);
    }

    /** A started group of two members who take files offers its share button, enabled. */
    @Test
    public void groupOfTwoMembersOffersShareButton() throws Exception {
        rcsContact(running, "+33611111111", "Bob");
        rcsContact(running, "+33622222222", "Carol");
        ChatActivity chat = ChatTestSupport.startGroupFromChatsTab(running, new HomeSupport(running));
        assertTrue(waitFor(running, () -> chat.groupChatBundle.getParticipantList().size() == 2));
        android.view.View share = chat.findViewById(R.id.chat_bottom_bar_file_transfer_btn);
        assertTrue(waitFor(running, () -> share.getVisibility() == android.view.View.VISIBLE && share.isEnabled()));
    }

    /** The last message shown in the chats page's row of the group, or "" while there is none. */
    private static String groupRowText(ChatHistoryFragment history) {
        android.widget.ArrayAdapter groups = history.getHistoryAdapter();
        for (int i = 0; groups != null && i < groups.getCount(); i++) {
            if (((ChatHistoryItem) groups.getItem(i)).fromGroupChat) {
                return ((android.widget.TextView) groups.getView(i, null, null)
                        .findViewById(R.id.history_row_message)).getText().toString();
            }
        }
        return "";
    }
}
