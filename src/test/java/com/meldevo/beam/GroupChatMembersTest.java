package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import oblafen.Uri;
import oblafen.history.HistoryHandler;

/**
 * The members screen of a group chat renames it, adds a contact to it, and leaves it; a member who
 * leaves shows as having left in the chat and on its Chats-tab row.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatMembersTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Bob", "+33611111111");
        book.addContact("Carol", "+33622222222");
        book.addContact("Dave", "+33633333333");
        running = signIn();
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void renamesAddsMemberAndLeaves() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        Network.Party dave = rcsContact(running, "+33633333333", "Dave");
        ArrayList<Uri> picked = new ArrayList<Uri>(Arrays.asList(new Uri(bob.uri), new Uri(carol.uri)));
        ChatActivity chat = open(running, ChatActivity.class,
                ChatActivity.buildGroupChatIntent(RuntimeEnvironment.getApplication(), picked, null)
                        .putExtra("EXTRA_SUBJECT", "Trip").putExtra("EXTRA_ACTION", 2));
        String sessionId = chat.groupChatBundle.getSessionId();
        assertTrue(waitFor(running, () -> chat.groupChatBundle.getParticipantList().size() == 2));

        // The side menu opens the members screen.
        chat.findViewById(R.id.chat_side_group_settings).performClick();
        Intent membersIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupChatMembersActivity.class.getName(), membersIntent.getComponent().getClassName());
        GroupChatMembersActivity members = open(running, GroupChatMembersActivity.class, membersIntent);

        // Rename.
        members.findViewById(R.id.group_name_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertNotNull(rename);
        ((EditText) rename.findViewById(R.id.text_box_edit)).setText("Ski trip");
        rename.findViewById(R.id.button_ok).performClick();
        assertEquals("Ski trip", ((TextView) members.findViewById(R.id.group_chat_name)).getText().toString());
        assertEquals("Ski trip", HistoryHandler.getGroupChatEntry(chat.getContentResolver(),
                OblafenController.getInstance().getLocalUserUri(), sessionId).subject);

        // Add Dave from the members screen's picker; its result comes back to the chat through
        // the members screen.
        members.findViewById(R.id.chat_add_participant_button).performClick();
        Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
        GroupChatContactPickerActivity picker = Robolectric.buildActivity(GroupChatContactPickerActivity.class, pick)
                .setup().visible().get();
        ListView contacts = picker.getListView();
        assertTrue(waitFor(running, () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() >= 3));
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            ContactEntry row = (ContactEntry) contacts.getAdapter().getItem(i);
            if (row.uri != null && row.uri.getUri().contains("33633333333")) {
                picker.onListItemClick(contacts, null, i, 0);
            }
        }
        picker.findViewById(R.id.bottom_bar_start_button).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(members).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(members.isFinishing());
        shadowOf(chat).receiveResult(membersIntent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertTrue(waitFor(running, () -> chat.groupChatBundle.getParticipantList().size() == 3));

        // Leave.
        members = open(running, GroupChatMembersActivity.class, membersIntent);
        members.findViewById(R.id.leave_btn).performClick();
        assertTrue(members.isFinishing());
        shadowOf(chat).receiveResult(membersIntent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertTrue(waitFor(running, () -> !Arrays.asList(
                OblafenController.getInstance().getGroupChatService().getAllGroupChats()).contains(sessionId)));
        assertFalse(sessionId == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberWhoLeavesShowsAsLeft() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        rcsContact(running, "+33622222222", "Carol");
        // The Chats tab's group chat button picks Bob and Carol and starts the group.
        HomeSupport home = new HomeSupport(running);
        ChatHistoryFragment history = home.tab(R.id.tab_history, ChatHistoryFragment.class);
        ChatActivity chat = ChatTestSupport.startGroupFromChatsTab(running, home);
        assertTrue(waitFor(running, () -> chat.groupChatBundle.getParticipantList().size() == 2));

        // Bob leaves: the open chat and the group's row on the Chats tab tell of it.
        ImsEngine.network().remoteLeavesGroupChat(chat.groupChatBundle.getSessionId(), bob.uri);
        ListView rows = chat.getChatListView();
        assertTrue(waitFor(running, () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if ("Bob left the chat".equals(((TextView) row.findViewById(R.id.chat_row_status_msg)).getText().toString())) {
                    return true;
                }
            }
            return false;
        }));
        assertTrue(HomeSupport.waitWithClock(running, () -> rows.getVisibility() == View.VISIBLE));
        ScreensFromHomeTest.picture(chat, "group-member-left");
        assertTrue(waitFor(running, () -> {
            ArrayAdapter groups = history.getHistoryAdapter();
            for (int i = 0; groups != null && i < groups.getCount(); i++) {
                if (((ChatHistoryItem) groups.getItem(i)).fromGroupChat) {
                    return "Bob left the chat".equals(((TextView) groups.getView(i, null, null)
                            .findViewById(R.id.history_row_message)).getText().toString());
                }
            }
            return false;
        }));
    }

    /** A group renamed on its Members screen (chat -> Members) shows its whole name and count at 320 and 360 dp wide. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w320dp-h640dp")
    public void membersScreenShowsWholeNameOnNarrowScreens() throws Exception {
        rcsContact(running, "+33611111111", "Bob");
        rcsContact(running, "+33622222222", "Carol");
        ChatActivity chat = ChatTestSupport.startGroupFromChatsTab(running, new HomeSupport(running));
        assertTrue(waitFor(running, () -> chat.groupChatBundle.getParticipantList().size() == 2));
        chat.findViewById(R.id.show_group_chat_memebers_btn).performClick();
        GroupChatMembersActivity members = HomeSupport.next(running, GroupChatMembersActivity.class);
        members.findViewById(R.id.group_name_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.text_box_edit)).setText("Hyttetur i mars");
        rename.findViewById(R.id.button_ok).performClick();
        assertShownWhole(members, "320");
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        chat.findViewById(R.id.show_group_chat_memebers_btn).performClick();
        assertShownWhole(HomeSupport.next(running, GroupChatMembersActivity.class), "360");
    }

    /** The Members screen, laid out, draws the group's name and its count each on one line, none cut short. */
    private void assertShownWhole(GroupChatMembersActivity members, String width) throws Exception {
        ScreensFromHomeTest.picture(members, "group-members-" + width);
        for (int id : new int[] { R.id.group_chat_name, R.id.participants_count }) {
            TextView text = (TextView) members.findViewById(id);
            String shown = text.getText() + " at " + width + " dp: " + text.getWidth() + " px, "
                    + (text.getLayout() == null ? "no layout" : text.getLayout().getEllipsisCount(0) + " cut");
            assertTrue(shown, text.getWidth() > 0 && text.getLayout() != null && text.getLayout().getEllipsisCount(0) == 0);
        }
        assertEquals("Hyttetur i mars", ((TextView) members.findViewById(R.id.group_chat_name)).getText().toString());
        assertEquals("Participants (3)", ((TextView) members.findViewById(R.id.participants_count)).getText().toString());
    }
}
