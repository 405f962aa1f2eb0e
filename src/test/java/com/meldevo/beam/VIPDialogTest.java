package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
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

/** From the contact card, presence is shared with a contact made VIP, then sharing is withdrawn. */
@RunWith(RobolectricTestRunner.class)
public class VIPDialogTest {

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
    public void aContactIsMadeVipAndSharingIsWithdrawn() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        Network.Party bob = ImsEngine.network().addParty("+33611111111", "Bob");
        bob.caps = 64 | 2048;
        bob.presenceNote = "at work";
        // Bob has two numbers: the card's share button asks which one gets the VIP dialog.
        ImsEngine.network().addParty("+33622222222", "Bob").caps = 64 | 2048;
        long id = book.contactIdOf(book.addContact("Bob Smith", "+33611111111", "+33622222222"));
        Contact contact = ContactHelper.getContactById(book.resolver, id);
        ContactHelper.discoverCapabilities(book.resolver, contact);
        assertTrue(running.waitFor(() -> ContactHelper.getUrisForContact(book.resolver, contact).get(1).serviceCaps != 0));
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class,
                ContactCardActivity.createIntent(RuntimeEnvironment.getApplication(), contact.uid)).setup().get();
        running.waitFor(() -> false, 300);

        card.findViewById(R.id.contact_card_share_presence_btn).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(ChoosePhoneNumberActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(card).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().putExtra("EXTRA_SELECT_URI",
                (android.os.Parcelable) new oblafen.Uri(bob.uri)));
        Intent vip = shadowOf(card).getNextStartedActivity();
        assertNotNull(vip);
        assertEquals(VIPDialog.class.getName(), vip.getComponent().getClassName());
        String uri = "sip:+33611111111@" + bob.uri.substring(bob.uri.indexOf('@') + 1);

        VIPDialog dialog = Robolectric.buildActivity(VIPDialog.class, vip).setup().get();
        dialog.findViewById(R.id.vip_checkbox).performClick();
        dialog.findViewById(R.id.btn_update).performClick();
        assertTrue(running.waitFor(() -> dialog.isFinishing() && OblafenController.isBuddyAllowed(uri)));
        assertTrue(ContactHelper.isPresenceVisible(uri));

        VIPDialog again = Robolectric.buildActivity(VIPDialog.class, vip).setup().get();
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.vip_checkbox)).isChecked());
        again.findViewById(R.id.no_sharing_checkbox).performClick();
        again.findViewById(R.id.btn_update).performClick();
        assertTrue(running.waitFor(() -> again.isFinishing()));
        assertFalse(ContactHelper.isPresenceVisible(uri));
        assertFalse(OblafenController.isBuddyAllowed(uri));
    }
}
