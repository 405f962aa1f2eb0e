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

/**
 * From the contact card, presence is shared with a contact made VIP, then sharing is withdrawn; from
 * the profile's VIP contacts, Add VIP lists the RCS contacts and the one picked is made VIP.
 */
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

    @Test
    public void anRcsContactIsAddedFromTheProfilesVipList() throws Exception {
        AddressBookSupport book = new AddressBookSupport();
        Network.Party bob = ImsEngine.network().addParty("+33611111111", "Bob");
        bob.caps = 64 | 2048;
        Contact contact = ContactHelper.getContactById(book.resolver, book.contactIdOf(book.addContact("Bob Smith", "+33611111111")));
        // The contacts list has asked the contact's capabilities.
        ContactHelper.discoverCapabilities(book.resolver, contact);
        assertTrue(running.waitFor(() -> ContactHelper.getUrisForContact(book.resolver, contact).get(0).serviceCaps != 0));
        new HomeSupport(running).tab(R.id.tab_profile, ProfileSocialFragment.class).getView()
                .findViewById(R.id.profile_vip_contact_area).performClick();
        MyVIPContactsActivity vips = HomeSupport.next(running, MyVIPContactsActivity.class);
        vips.findViewById(R.id.btn_add_vip).performClick();
        ContactPickerActivity picker = HomeSupport.next(running, ContactPickerActivity.class);
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(android.R.id.list);
        int[] bobRow = { -1 };
        assertTrue("no RCS contact listed", HomeSupport.waitWithClock(running, () -> {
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
        picker.findViewById(R.id.bottom_bar_ok_button).performClick();
        shadowOf(vips).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(running.waitFor(() -> OblafenController.isBuddyAllowed(bob.uri) && bob.watching));
    }
}
