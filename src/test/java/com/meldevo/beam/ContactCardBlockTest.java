package com.meldevo.beam;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact is blocked and unblocked from the block item of its card's menu. */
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
        bob.caps = 64 | 2048;
        long id = book.contactIdOf(book.addContact("Bob Smith", "+33611111111"));
        Contact contact = ContactHelper.getContactById(book.resolver, id);
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class,
                ContactCardActivity.createIntent(RuntimeEnvironment.getApplication(), contact.uid)).setup().get();
        running.waitFor(() -> false, 300);

        shadowOf(card).clickMenuItem(R.id.menu_contact_card_block);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(running.waitFor(() -> ContactHelper.isContactBlocked(card, contact)));

        shadowOf(card).clickMenuItem(R.id.menu_contact_card_block);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(running.waitFor(() -> !ContactHelper.isContactBlocked(card, contact)));
    }

}
