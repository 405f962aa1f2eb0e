package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A contact is blocked and unblocked from the block item of its card's menu; blocked, its share
 * button opens the VIP dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCardBlockTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        running = RunningService.signedIn();
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void aContactIsBlockedAndUnblockedFromItsCard() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        Network.Party bob = ImsEngine.network().addParty("+33611111111", "Bob");
        // Bob's client announces chat and presence (128)
        bob.caps = 64 | 128;
        long id = book.contactIdOf(book.addContact("Bob Smith", "+33611111111"));
        Contact contact = ContactHelper.getContactById(book.resolver, id);
        ContactCardActivity card = new HomeSupport(running).contactCard();
        running.waitFor(() -> false, 300);

        shadowOf(card).clickMenuItem(R.id.menu_contact_card_block);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(running.waitFor(() -> ContactHelper.isContactBlocked(card, contact)));
        // the engine tells the buddy list of the block, which reaches the card
        ImsEngine.awaitIdle();
        running.waitFor(() -> false, 300);

        // The blocked contact's share button opens the VIP dialog for that contact.
        card.findViewById(R.id.contact_card_share_presence_btn).performClick();
        VIPDialog vip = HomeSupport.next(running, VIPDialog.class);
        oblafen.Uri shared = (oblafen.Uri) vip.getIntent().getSerializableExtra(VIPDialog.extraUri);
        assertTrue(shared.getUri(), shared.getUri().contains("611111111"));
        assertEquals(contact.uid, shared.buddyUID);
        vip.finish();

        shadowOf(card).clickMenuItem(R.id.menu_contact_card_block);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(running.waitFor(() -> !ContactHelper.isContactBlocked(card, contact)));
    }

    /**
     * In the chat with a blocked contact the share button first asks to unblock; confirmed, the
     * contact is unblocked and the chat's share sheet opens.
     */
    @Test
    public void shareInChatWithBlockedContactOpensShareSheetOnceUnblocked() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        long id = book.contactIdOf(book.addContact("Bob Smith", "+33611111111"));
        Network.Party bob = ChatTestSupport.rcsContact(running, "+33611111111", "Bob");
        Contact contact = ContactHelper.getContactById(book.resolver, id);
        ContactCardActivity card = new HomeSupport(running).contactCard();
        running.waitFor(() -> false, 300);
        shadowOf(card).clickMenuItem(R.id.menu_contact_card_block);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(running.waitFor(() -> ContactHelper.isContactBlocked(card, contact)));
        ImsEngine.awaitIdle();

        ChatActivity chat = ChatTestSupport.openChat(running, bob);
        chat.findViewById(R.id.chat_bottom_bar_file_transfer_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(running.waitFor(() -> !ContactHelper.isContactBlocked(card, contact)));
        assertTrue(chat.findViewById(R.id.file_transfer_grid) != null);
    }
}
