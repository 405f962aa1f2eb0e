package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings' Chat and files, "Back up and send chats": the chats and group chats go into one HTML
 * file, with their messages, senders and members, which the app hands on to send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatBackupTest {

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
    public void backsUpChatsAndGroupChatAndSendsThem() throws Exception {
        Network.Party bob = rcsContact(running, "+33611111111", "Bob");
        Network.Party carol = rcsContact(running, "+33622222222", "Carol");
        HomeSupport home = new HomeSupport(running);

        // A message to each from the contact's card, and each answers.
        send(chatFromCard(home, "Bob"), "hello Bob");
        ImsEngine.network().incomingMessage(bob.uri, "hi from Bob");
        send(chatFromCard(home, "Carol"), "hello Carol");
        ImsEngine.network().incomingMessage(carol.uri, "hi from Carol");

        // A group chat with both, from the Chats tab's picker, and a message in it.
        ChatActivity group = ChatTestSupport.startGroupFromChatsTab(running, home);
        assertTrue(waitFor(running, () -> group.groupChatBundle.getParticipantList().size() == 2));
        send(group, "hello all");
        assertTrue(waitFor(running, () -> bob.messages.contains("hello all") && carol.messages.contains("hello all")));
        // The members screen, from the chat's side menu, names the group.
        group.findViewById(R.id.menu_more_button).performClick();
        group.findViewById(R.id.chat_side_group_settings).performClick();
        GroupChatMembersActivity members = HomeSupport.next(running, GroupChatMembersActivity.class);
        members.findViewById(R.id.group_name_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.text_box_edit)).setText("Ski trip");
        rename.findViewById(R.id.button_ok).performClick();
        ImsEngine.awaitIdle();

        String report = backUp(home);
        assertTrue(report, report.matches("(?s).*<h2>Chat:Bob</h2><br>" + line("Me", "hello Bob") + "\\s*"
                + line("Bob", "hi from Bob") + ".*"));
        assertTrue(report, report.matches("(?s).*<h2>Chat:Carol</h2><br>" + line("Me", "hello Carol") + "\\s*"
                + line("Carol", "hi from Carol") + ".*"));
        // a member's joining (none for one stored as the group starts) reads in words, not as a
        // message of its status code
        assertTrue(report, report.matches("(?s).*<b>Group chat:Ski trip</b><br>\\s*<b>Participants: (Bob,Carol|Carol,Bob)</b>"
                + "<br><br>\\s*(" + line("(Bob|Carol)", "(Bob|Carol) joined") + "\\s*)*" + line("Me", "hello all") + ".*"));
    }

    @Test
    public void backsUpAnEmptyHistory() throws Exception {
        String report = backUp(new HomeSupport(running));
        assertTrue(report, report.startsWith("<html><head>") && report.contains("</head>\n<body>")
                && report.contains("<h1>Contents</h1>") && report.contains("<h1>Chat </h1><br>(empty)")
                && report.contains("<h1>Group chat </h1><br>") && report.trim().endsWith("(empty)</body></html>"));
    }

    /** A message's line in the report: its sender, its time in brackets, its text. */
    private static String line(String sender, String text) {
        return "<span class=\"entry\">" + sender + " \\[[-0-9: ]+\\]: " + text + "</span><br>";
    }

    /** Profile tab, Settings, Chat and files, "Back up and send chats": the file sent, read back. */
    private String backUp(HomeSupport home) throws Exception {
        home.tab(R.id.tab_profile, ProfileSocialFragment.class).getView()
                .findViewById(R.id.profile_settings_area).performClick();
        PreferenceActivity settings = HomeSupport.next(running, BeamSettingsActivity.class);
        SettingsScreensTest.touchRow(settings, settings.findPreference("SETTING_CHAT_FILE_TRANSFER_KEY"));
        PreferenceActivity chatAndFiles = HomeSupport.next(running, SettingsChatFileShareActivity.class);
        ScreensFromHomeTest.picture(chatAndFiles, "settings-chat-and-files");
        SettingsScreensTest.touchRow(chatAndFiles, chatAndFiles.findPreference(SettingsChatFileShareActivity.backupChatKey));
        Intent sent = shadowOf(chatAndFiles).getNextStartedActivity();
        assertNotNull("nothing handed on", sent);
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        android.net.Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", file.getScheme());
        return new String(Files.readAllBytes(Paths.get(file.getPath())), StandardCharsets.UTF_8);
    }

    /** The contact's card, opened by its row in the contacts tab; its Chat opens the chat. */
    private ChatActivity chatFromCard(HomeSupport home, String name) throws Exception {
        ContactCardActivity card = home.contactCard(name);
        assertTrue(HomeSupport.waitWithClock(running, () -> card.findViewById(R.id.chat_btn).hasOnClickListeners()));
        card.findViewById(R.id.chat_btn).performClick();
        return HomeSupport.next(running, ChatActivity.class);
    }

    private void send(ChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.chat_composer)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        chat.findViewById(R.id.chat_send_button).performClick();
        ImsEngine.awaitIdle();
    }
}
