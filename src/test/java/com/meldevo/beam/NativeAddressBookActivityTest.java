package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An entry the app put into the phone's address book starts its action when opened there.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAddressBookActivityTest {

    @After
    public void tearDown() {
        OblafenController.shutdown();
    }

    @Test
    public void theContactCardEntryOpensTheContactCard() {
        AddressBookSupport book = new AddressBookSupport();
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        long raw = book.addContact("Bob Smith", "+15550002");
        android.net.Uri entry = book.addData(raw, "vnd.android.cursor.item/vnd.com.summit.contactcard", "sip:+15550002@ims.localhost");
        Contact bob = ContactHelper.getContactById(book.resolver, book.contactIdOf(raw));

        // The address book opens the entry by its kind, which Android asks the entry's provider for.
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(entry, book.resolver.getType(entry));
        open.setComponent(open.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(NativeAddressBookContactCardActivity.class.getName(), open.getComponent().getClassName());
        NativeAddressBookContactCardActivity screen =
                Robolectric.buildActivity(NativeAddressBookContactCardActivity.class, open).create().get();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ContactCardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(bob.uid, started.getStringExtra("EXTRA_CONTACT_UID"));
    }

    /** Opened by its kind alone, with no address-book entry, the screen closes instead of staying blank. */
    @Test
    public void anIntentWithoutAnEntryClosesTheScreen() {
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        Intent open = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.item/vnd.com.summit.profile.chat");
        open.setComponent(open.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(NativeAddressBookActivity.class.getName(), open.getComponent().getClassName());

        NativeAddressBookActivity screen = Robolectric.buildActivity(NativeAddressBookActivity.class, open).create().get();

        org.junit.Assert.assertTrue(screen.isFinishing());
    }
}
