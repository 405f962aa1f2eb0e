package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.standin.engine.ImsEngine;

import oblafen.mmtel.MMtelSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screens reached from the home pager through the app's own tabs, buttons and menus, each shown
 * with what it holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensFromHomeTest {

    private CallRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.destroy();
        }
    }

    /**
     * The signed-in app's home pager, opened from the launcher; a new user's first start opens the
     * intro over it, which the user leaves with Back.
     */
    private HomeActivityPager home() throws Exception {
        HomeActivityPager home = rig.open(HomeActivityPager.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(OutTheBoxActivity.class.getName(), rig.awaitScreen().getComponent().getClassName());
        // the keypad page joins the pages once the service tells that IP calls are on
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
        assertTrue(rig.waitFor(() -> pages.getAdapter().getCount() == 4));
        settle(500);
        return home;
    }

    /** Lets the app run for a while, the main looper's clock going on. */
    private void settle(int millis) throws Exception {
        rig.running.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return false;
        }, millis);
    }

    /** Opens the next screen the app started, as Android does. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Class<T> screen) throws Exception {
        Intent next = rig.awaitScreen();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return rig.open(screen, next);
    }

    /** Whether the view is shown inside its window: visible up to the root, with a size on screen. */
    private static boolean onScreen(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        return at[1] >= 0 && at[1] + view.getHeight() <= root.getHeight() && at[0] >= 0
                && at[0] + view.getWidth() <= root.getWidth();
    }

    /**
     * Waits until the view is on the screen, drawing the screen as the device does on each frame
     * (a pager moves to the page of a touched tab as it is drawn), and it stays where it is.
     */
    private boolean shows(Activity screen, View view) throws Exception {
        View decor = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        int[] last = { Integer.MIN_VALUE, 0 };
        return rig.waitFor(() -> {
            decor.draw(new Canvas(frame));
            int[] at = new int[2];
            view.getLocationInWindow(at);
            boolean still = at[0] == last[0] && at[1] == last[1];
            last[0] = at[0];
            last[1] = at[1];
            return still && onScreen(view);
        });
    }

    /**
     * Opens the chat's side menu: each entry that shows is handled, is a button or light text on
     * the dark menu, at least 40 px high, and comes on screen when scrolled to.
     */
    private void sideMenuEntries(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.menu_more_button).performClick();
        settle(300);
        android.view.ViewGroup menu = (android.view.ViewGroup) chat.findViewById(R.id.content);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View entry = menu.getChildAt(i);
            View shown = entry instanceof android.view.ViewGroup ? ((android.view.ViewGroup) entry).getChildAt(0) : entry;
            if (!entry.isShown() || entry.getId() == R.id.contact_row_name || entry.getId() == R.id.chat_video_line) {
                continue; // the name and the line above the video entry are not entries
            }
            String name = shown instanceof android.widget.TextView ? ((android.widget.TextView) shown).getText().toString()
                    : String.valueOf(shown.getContentDescription());
            assertTrue(name, entry.hasOnClickListeners() || shown.hasOnClickListeners());
            assertTrue(name, shown instanceof android.widget.Button || !(shown instanceof android.widget.TextView)
                    || android.graphics.Color.luminance(((android.widget.TextView) shown).getCurrentTextColor()) > 0.5f);
            assertTrue(name, entry.getHeight() >= 40);
            entry.requestRectangleOnScreen(new android.graphics.Rect(0, 0, entry.getWidth(), entry.getHeight()), true);
            assertTrue(name, shows(chat, entry));
        }
    }

    /** Draws the screen to a picture under target/screens (to look at, not committed). */
    static void picture(Activity screen, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** Dials a number on the keypad tab and follows the app to its call screen, once answered. */
    private DialerInCallActivity dialFromKeypad(String number) throws Exception {
        HomeActivityPager home = home();
        home.findViewById(R.id.tab_dialer).performClick();
        View keypad = home.findViewById(R.id.keypad_keys_table);
        assertTrue("the keypad is not on screen", shows(home, keypad));
        int[] keys = { R.id.keypad_key0, R.id.keypad_key1, R.id.keypad_key2, R.id.keypad_key3, R.id.keypad_key4,
                R.id.keypad_key5, R.id.keypad_key6, R.id.keypad_key7, R.id.keypad_key8, R.id.keypad_key9 };
        for (char digit : number.toCharArray()) {
            View key = keypad.findViewById(keys[digit == '+' ? 0 : digit - '0']);
            assertTrue("key " + digit + " is not on screen", onScreen(key));
            if (digit == '+') {
                key.performLongClick();
            } else {
                key.performClick();
            }
        }
        settle(300);
        picture(home, "keypad");
        View call = home.findViewById(R.id.keypad_call_button);
        assertTrue(onScreen(call));
        call.performClick();
        // The app asks the callee's capabilities first, then opens its call screen.
        follow(DiscoveryCallCapActivity.class);
        DialerInCallActivity inCall = follow(DialerInCallActivity.class);
        assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getForegroundSession() != null
                && VoiceCallHandler.getInstance().getForegroundSession().getState() == MMtelSession.STATE_ACTIVE));
        settle(500);
        return inCall;
    }

    @Test
    public void keypadDialsAndTheCallScreenShowsItsControls() throws Exception {
        rig = new CallRig();
        rig.party("+33611111111", "Bob");
        DialerInCallActivity inCall = dialFromKeypad("+33611111111");
        MMtelSession call = VoiceCallHandler.getInstance().getForegroundSession();
        assertTrue(call.getRemoteURI().contains("611111111"));
        picture(inCall, "in-call");

        int[] controls = { R.id.dialer_mute_button, R.id.dialer_hold_button, R.id.dialer_speaker_button,
                R.id.dialer_show_keypad_button, R.id.dialer_end_call_button };
        for (int control : controls) {
            assertTrue(inCall.getResources().getResourceEntryName(control), onScreen(inCall.findViewById(control)));
        }
        inCall.findViewById(R.id.dialer_mute_button).performClick();
        assertTrue(call.isMuteEnabled());
        inCall.findViewById(R.id.dialer_show_keypad_button).performClick();
        settle(1000);
        assertTrue(onScreen(inCall.findViewById(R.id.keypad_key5)));
        picture(inCall, "in-call-keypad");
        inCall.findViewById(R.id.dialer_end_call_button).performClick();
        assertTrue(rig.waitFor(() -> call.getState() == MMtelSession.STATE_TERMINATED));
    }

    @Test
    public void theInCallMenuOpensOverTheCall() throws Exception {
        rig = new CallRig();
        rig.party("+33611111111", "Bob");
        dialFromKeypad("+33611111111");
        // The callee takes composed calls: the call screen opens its in-call menu beside it.
        EnrichedIncallActivity menu = follow(EnrichedIncallActivity.class);
        View menuArea = menu.findViewById(R.id.menu_area);
        assertFalse(menuArea.isShown());
        menu.findViewById(R.id.extend_btn).performClick();
        assertTrue(shows(menu, menu.findViewById(R.id.sketch_image_btn)));
        picture(menu, "in-call-menu");
        menu.findViewById(R.id.shadow_area).performClick();
        assertTrue(rig.waitFor(() -> !menuArea.isShown()));
    }

    /** The call screen's Chat opens the callee's chat, whose return-to-call icon goes back to the call. */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void theCallScreensChatReturnsToTheCall() throws Exception {
        rig = new CallRig();
        rig.party("+33611111111", "Bob");
        DialerInCallActivity inCall = dialFromKeypad("+33611111111");
        follow(EnrichedIncallActivity.class);
        inCall.findViewById(R.id.dialer_expand_chat_button).performClick();
        ChatActivity chat = follow(ChatActivity.class);
        View back = chat.findViewById(R.id.chat_dialer_in_call);
        assertTrue(shows(chat, back));
        picture(chat, "chat-in-call");
        back.performClick();
        assertTrue(chat.isFinishing());
        follow(DialerInCallActivity.class);
    }

    @Test
    public void aGroupChatStartsFromTheChatHistorysPicker() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        rig = new CallRig();
        book.addContact("Bob", "+33611111111");
        book.addContact("Carol", "+33622222222");
        ChatTestSupport.rcsContact(rig.running, "+33611111111", "Bob");
        ChatTestSupport.rcsContact(rig.running, "+33622222222", "Carol");
        HomeActivityPager home = home();
        home.findViewById(R.id.tab_history).performClick();
        View create = home.findViewById(R.id.create_group_chat);
        assertTrue(shows(home, create));
        picture(home, "chat-history");
        create.performClick();
        Intent pick = rig.awaitScreen();
        GroupChatContactPickerActivity picker = rig.open(GroupChatContactPickerActivity.class, pick);
        android.widget.ListView contacts = picker.getListView();
        assertTrue(rig.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2));
        assertTrue(shows(picker, contacts));
        assertTrue(rig.waitFor(() -> contacts.getChildCount() == 2 && onScreen(contacts.getChildAt(1))));
        shadowOf(contacts).performItemClick(0);
        shadowOf(contacts).performItemClick(1);
        picture(picker, "group-chat-picker");
        // The focused view, as the device reports it (the screen takes focus when it opens).
        shadowOf(picker).setCurrentFocus(picker.getWindow().getDecorView().findFocus());
        picker.findViewById(R.id.bottom_bar_start_button).performClick();
        assertTrue(picker.isFinishing());
        // The picked members go back to the chat history, which starts the group chat.
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ChatActivity chat = follow(ChatActivity.class);
        assertTrue(rig.waitFor(() -> chat.groupChatBundle != null
                && chat.groupChatBundle.getParticipantList().size() == 2));
        // Its top bar shows Add and Members; no Call nor Video (a group chat takes no call), no return-to-call icon.
        assertTrue(shows(chat, chat.findViewById(R.id.chat_add_participant_button)));
        assertTrue(shows(chat, chat.findViewById(R.id.show_group_chat_memebers_btn)));
        assertFalse(chat.findViewById(R.id.chat_voice_call_button).isShown());
        assertFalse(chat.findViewById(R.id.chat_top_bar_video_call_btn).isShown());
        assertFalse(chat.findViewById(R.id.chat_dialer_in_call).isShown());
        assertFalse(chat.findViewById(R.id.chat_dialer_in_call_sep).isShown());
        // Its side menu holds the group's settings; History goes back to the chat history.
        sideMenuEntries(chat);
        assertTrue(chat.findViewById(R.id.chat_side_group_settings).isShown());
        chat.findViewById(R.id.go_to_chat_histroy_btn).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aChatOpensOnItsMessagesFromTheContactCard() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        rig = new CallRig();
        book.addContact("Bob", "+33611111111");
        ChatTestSupport.rcsContact(rig.running, "+33611111111", "Bob").caps |= CallRig.CALL_CAPS;
        ChatActivity chat = chatFromContactCard();
        // The chat shows its messages and composer; its side menu opens only from its menu button.
        assertFalse(chat.slidingMenu.isMenuShowing());
        assertTrue(shows(chat, chat.findViewById(R.id.chat_composer)));
        assertTrue(onScreen(chat.getChatListView()));
        picture(chat, "chat");
        sideMenuEntries(chat);
        assertTrue(chat.slidingMenu.isMenuShowing());
        picture(chat, "chat-side-menu");
        // a one-to-one chat, Bob's client takes video calls; with no call its bar has no return-to-call icon nor Members
        assertFalse(chat.findViewById(R.id.chat_side_group_settings).isShown());
        assertFalse(chat.findViewById(R.id.chat_dialer_in_call).isShown());
        assertFalse(chat.findViewById(R.id.show_group_chat_memebers_btn).isShown());
        assertTrue(chat.findViewById(R.id.chat_side_video).isShown());
    }

    /** The user opens the one contact's card from the contacts tab, and its chat from the card's Chat. */
    private ChatActivity chatFromContactCard() throws Exception {
        HomeActivityPager home = home();
        home.findViewById(R.id.tab_contacts).performClick();
        android.widget.ListView contacts = (android.widget.ListView) home.findViewById(android.R.id.list);
        assertTrue(rig.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0));
        assertTrue(shows(home, contacts));
        picture(home, "contacts");
        int row = 0;
        while (!(contacts.getAdapter().getItem(row) instanceof com.meldevo.portal.controllers.Contact)) {
            row++; // section headers
        }
        shadowOf(contacts).performItemClick(row);
        ContactCardActivity card = follow(ContactCardActivity.class);
        assertTrue(rig.waitFor(() -> card.findViewById(R.id.chat_btn).hasOnClickListeners()));
        View chatButton = card.findViewById(R.id.chat_btn);
        assertTrue(shows(card, chatButton));
        picture(card, "contact-card");
        chatButton.performClick();
        ChatActivity chat = follow(ChatActivity.class);
        settle(1500);
        return chat;
    }

    /**
     * On a small screen, Bob writes twice: his last message, one line under the same time as the
     * first, shows his picture, and its time below it is clear of the picture.
     */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void anIncomingMessagesTimeIsClearOfThePicture() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        rig = new CallRig();
        book.addContact("Bob", "+33611111111");
        com.meldevo.standin.engine.Network.Party bob = ChatTestSupport.rcsContact(rig.running, "+33611111111", "Bob");
        ChatActivity chat = chatFromContactCard();
        ImsEngine.network().incomingMessage(bob.uri, "Hi");
        ImsEngine.network().incomingMessage(bob.uri, "Are you there?");
        android.widget.ListView rows = chat.getChatListView();
        View[] last = new View[1];
        assertTrue(rig.waitFor(() -> rows.getChildCount() == 2 && (last[0] = rows.getChildAt(1)) != null
                && last[0].findViewById(R.id.chat_row_avatar).isShown() && !last[0].findViewById(R.id.chat_row_from).isShown()));
        View avatar = last[0].findViewById(R.id.chat_row_avatar);
        View time = last[0].findViewById(R.id.date_area_left);
        assertTrue(shows(chat, time));
        picture(chat, "chat-incoming");
        int[] a = new int[2];
        int[] t = new int[2];
        avatar.getLocationInWindow(a);
        time.getLocationInWindow(t);
        assertTrue(a[0] + avatar.getWidth() + " > " + t[0], t[0] >= a[0] + avatar.getWidth() || t[1] >= a[1] + avatar.getHeight());
        // the first message, without the picture, keeps its time at the left edge
        rows.getChildAt(0).findViewById(R.id.date_area_left).getLocationInWindow(t);
        assertEquals(0, t[0]);
    }

    /** A piece of music shared from the chat's share sheet is previewed as audio, not as a voice note. */
    @Test
    public void aSharedPieceOfMusicIsPreviewedAsAudio() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        rig = new CallRig();
        book.addContact("Bob", "+33611111111");
        ChatTestSupport.rcsContact(rig.running, "+33611111111", "Bob");
        File music = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        java.nio.file.Files.write(new File(music, "song.mp3").toPath(), new byte[] { 1, 2, 3 });
        ChatActivity chat = chatFromContactCard();
        FileTransferActivity transfer = rig.open(FileTransferActivity.class,
                ChatTestSupport.share(chat, com.meldevo.beam.views.FileTransferPopupItemsAdapter.FileTransferItem.music));
        PreviewActivity preview = rig.open(PreviewActivity.class, ChatTestSupport.pickForPreview(transfer, "song.mp3"));
        android.widget.TextView title = (android.widget.TextView) preview.findViewById(R.id.title);
        assertTrue(shows(preview, title));
        picture(preview, "music-preview");
        assertEquals("Share audio", title.getText().toString());
    }

    /** Clicks a button on the intro's current page once the page is on screen. */
    private void press(OutTheBoxActivity intro, int button) throws Exception {
        View[] found = new View[1];
        assertTrue(rig.waitFor(() -> {
            intro.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            found[0] = null;
            find(intro.getWindow().getDecorView(), button, found);
            return found[0] != null;
        }));
        assertTrue(shows(intro, found[0]));
        found[0].performClick();
    }

    /** The view of that id which is on screen (each page of the intro is in the tree). */
    private static void find(View view, int id, View[] found) {
        if (view.getId() == id && onScreen(view)) {
            found[0] = view;
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                find(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void aNewUserFinishesTheIntro() throws Exception {
        rig = new CallRig();
        rig.open(HomeActivityPager.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        OutTheBoxActivity intro = follow(OutTheBoxActivity.class);
        press(intro, R.id.otb_intro_next);
        press(intro, R.id.otb_welcome_next); // not now the default messaging app
        // the example pictures to pick from, the first one taken when none is picked
        View examples = intro.findViewById(R.id.examples_container);
        assertTrue(rig.waitFor(() -> ((android.view.ViewGroup) examples).getChildCount() > 0));
        assertTrue(shows(intro, ((android.view.ViewGroup) examples).getChildAt(0)));
        picture(intro, "intro-picture");
        press(intro, R.id.otb_profile_pic_next);
        press(intro, R.id.otb_name_done);
        press(intro, R.id.otb_wifi_specialties_accept);
        press(intro, R.id.otb_accept_chk_area);
        picture(intro, "intro-last");
        press(intro, R.id.otb_emergencies_specialties_finish);
        assertTrue(intro.isFinishing());
    }

    /**
     * Where the contacts page tops with the "My profile" button instead of the own-profile row
     * (the other form of the page, README's Config), the screen it opens shows the name and the
     * picture a new user gave in the intro.
     */
    @Test
    public void myProfileShowsTheNameAndPictureFromTheIntro() throws Exception {
        rig = new CallRig();
        com.meldevo.beam.app.BeamApp.getConfig().presenceBarEnabled = false;
        com.meldevo.beam.app.BeamApp.getConfig().noPresenceBarEnabled = true;
        HomeActivityPager home = rig.open(HomeActivityPager.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        OutTheBoxActivity intro = follow(OutTheBoxActivity.class);
        press(intro, R.id.otb_intro_next);
        press(intro, R.id.otb_welcome_next);
        press(intro, R.id.otb_profile_pic_next); // the first example picture
        assertTrue(rig.waitFor(() -> com.meldevo.beam.app.BeamApp.getInstance().getProfile().getProfile().getAvatar() != null));
        settle(300);
        ((android.widget.EditText) intro.findViewById(R.id.otb_name_first)).setText("Ada");
        ((android.widget.EditText) intro.findViewById(R.id.otb_name_last)).setText("Lovelace");
        press(intro, R.id.otb_name_done);
        press(intro, R.id.otb_wifi_specialties_accept);
        press(intro, R.id.otb_accept_chk_area);
        press(intro, R.id.otb_emergencies_specialties_finish);

        home.findViewById(R.id.tab_contacts).performClick();
        View myProfile = home.findViewById(R.id.my_profile_contact_btn);
        assertTrue(shows(home, myProfile));
        myProfile.performClick();
        ProfileVcardActivity vcard = follow(ProfileVcardActivity.class);
        android.widget.TextView name = (android.widget.TextView) vcard.findViewById(R.id.profile_name);
        android.widget.ImageView avatar = (android.widget.ImageView) vcard.findViewById(R.id.profile_avatar);
        assertTrue(rig.waitFor(() -> "Ada Lovelace".equals(name.getText().toString()) && avatar.getDrawable() != null));
        assertTrue(shows(vcard, name));
        assertTrue(shows(vcard, avatar));
        picture(vcard, "own-vcard");
    }

    @Test
    public void aGroupGetsAMemberFromTheContactsTab() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        rig = new CallRig();
        book.addContact("Bob", "+33611111111");
        HomeActivityPager home = home();
        home.findViewById(R.id.tab_contacts).performClick();
        View add = home.findViewById(R.id.contacts_add_btn);
        assertTrue(shows(home, add));
        add.performClick();
        // the add button offers a contact or a group
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ContactGroupEditorActivity editor = follow(ContactGroupEditorActivity.class);
        android.widget.ListView contacts = editor.getListView();
        assertTrue(rig.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1));
        assertTrue(shows(editor, contacts));
        ((android.widget.EditText) editor.findViewById(R.id.group_name)).setText("Friends");
        shadowOf(contacts).performItemClick(0);
        picture(editor, "contact-group");
        editor.findViewById(R.id.bottom_bar_start_button).performClick();
        assertTrue(rig.waitFor(() -> com.meldevo.portal.controllers.ContactHelper
                .getContactsInGroupByTitle(book.resolver, "Friends").size() == 1));
    }

    /**
     * The keypad page offers no Close on either tab; with the keypad drawer closed, the recent
     * calls scrolled to their end show the last row above the drawer's handle.
     */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void keypadPagesLastRecentCallEndsAboveTheHandle() throws Exception {
        rig = new CallRig();
        rig.party("+33611111111", "Bob");
        for (int i = 0; i < 8; i++) {
            String id = ImsEngine.network().incomingCall("+33611111111", false);
            assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() != null));
            ImsEngine.network().remoteHangsUp(id);
            assertTrue(rig.waitFor(() -> VoiceCallHandler.getInstance().getRingingSession() == null));
        }
        HomeActivityPager home = home();
        home.findViewById(R.id.tab_dialer).performClick();
        assertTrue(shows(home, home.findViewById(R.id.keypad_key5)));
        assertFalse(home.findViewById(R.id.search_close_button).isShown());
        home.findViewById(R.id.keypad_key5).performClick();
        android.widget.TextView number = (android.widget.TextView) home.findViewById(R.id.keypad_top_text);
        assertTrue(rig.waitFor(() -> number.getText().toString().equals("5")));
        home.findViewById(R.id.keypad_erase_button).performClick();
        assertTrue(rig.waitFor(() -> number.getText().length() == 0));
        // the keypad's debounced lookup hides the name line (INVISIBLE, not GONE) before the list is measured
        assertTrue(rig.waitFor(() -> home.findViewById(R.id.lookup_contact).getVisibility() == View.INVISIBLE));

        home.findViewById(R.id.keypad_call_history_erea).performClick();
        View handle = home.findViewById(R.id.SlidingDrawer_handle);
        handle.performClick();
        android.widget.ListView list = (android.widget.ListView) home.findViewById(android.R.id.list);
        assertTrue(rig.waitFor(() -> list.getCount() == 8 && !((android.widget.SlidingDrawer) home.findViewById(R.id.SlidingDrawer)).isOpened()));
        assertTrue(home.findViewById(R.id.keypad_call_history_erea).isSelected());
        assertFalse(home.findViewById(R.id.search_close_button).isShown());
        while (list.canScrollList(1)) {
            list.scrollListBy(list.getHeight() / 2);
        }
        settle(300);
        picture(home, "recent-calls");
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(7, list.getLastVisiblePosition());
        int[] row = new int[2];
        int[] top = new int[2];
        last.getLocationInWindow(row);
        handle.getLocationInWindow(top);
        assertTrue(row[1] + last.getHeight() + " > " + top[1], row[1] + last.getHeight() <= top[1]);
    }
}
