package com.meldevo.portal.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.meldevo.standin.contacts.AddressBookProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;

/**
 * ContactHelper reads a contact of the address book with its numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactHelperTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AddressBookProvider.class, ContactsContract.AUTHORITY);
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        OblafenController.shutdown();
    }

    /** Adds a contact as the phone's contacts app would; returns its contact id. */
    private long addContact(String name, String... numbers) {
        return contactIdOf(addRawContact(name, numbers));
    }

    private long addRawContact(String name, String... numbers) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, v);
        for (int i = 0; i < numbers.length; i++) {
            v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, rawId);
            v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, numbers[i]);
            v.put(Phone.TYPE, i == 0 ? Phone.TYPE_MOBILE : Phone.TYPE_WORK);
            resolver.insert(Data.CONTENT_URI, v);
        }
        return rawId;
    }

    private long contactIdOf(long rawId) {
        Cursor c = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
                new String[] { RawContacts.CONTACT_ID }, null, null, null);
        c.moveToFirst();
        long contactId = c.getLong(0);
        c.close();
        return contactId;
    }

    @Test
    public void readsAContactWithItsNumbers() {
        addContact("Carol White", "+15550003");
        long id = addContact("Bob Smith", "+15550002", "+15550099");

        Contact contact = ContactHelper.getContactById(resolver, id);
        assertEquals("Bob Smith", contact.displayName);
        assertEquals(id, contact.contactId);

        // the uid the app keeps finds the same contact again
        Contact again = ContactHelper.getContactByUid(resolver, contact.uid);
        assertEquals(contact.uid, again.uid);

        List<String> numbers = ContactHelper.getPhoneNumbersForContact(resolver, id);
        assertEquals(2, numbers.size());
        assertTrue(numbers.contains("+15550002"));
        assertTrue(numbers.contains("+15550099"));

        ArrayList<Uri> uris = ContactHelper.getUrisForContact(resolver, contact);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals(contact.uid, uri.buddyUID);
        }
    }

    @Test
    public void anUnknownContactIsNotFoundAndHasNoNumbers() {
        addContact("Bob Smith", "+15550002");
        assertNull(ContactHelper.getContactById(resolver, 999));
        assertTrue(ContactHelper.getPhoneNumbersForContact(resolver, 999).isEmpty());
    }

    @Test
    public void aGroupIsCreatedRenamedAndGetsAMember() {
        long bobRaw = addRawContact("Bob Smith", "+15550002");
        addRawContact("Carol White", "+15550003");

        int groupId = (int) ContentUris.parseId(ContactHelper.createContactGroup(resolver, "Friends", true));
        assertEquals(1, ContactHelper.editContactGroup(resolver, groupId, "Family"));
        ContactHelper.addContactToGroup(resolver, groupId, bobRaw);

        List<ItemRecord> groups = ContactHelper.getContactGroups(resolver);
        assertEquals(1, groups.size());
        assertEquals("FAMILY", groups.get(0).label);
        List<Contact> members = ContactHelper.getGroupMembers(resolver, groups.get(0).type);
        assertEquals(1, members.size());
        assertEquals("Bob Smith", members.get(0).displayName);
        assertEquals(1, ContactHelper.countGroupMembers(resolver, groupId));
    }
}
