package com.meldevo.beam;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.meldevo.standin.contacts.AddressBookProvider;
import com.meldevo.standin.contacts.CallLogProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's address book for the contact screens' tests: the address book stand-in, filled
 * as the phone's contacts app would, and the call log that is part of the same provider.
 */
public class AddressBookSupport {

    public final ContentResolver resolver;

    public AddressBookSupport() {
        Robolectric.setupContentProvider(AddressBookProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a contact with its numbers; returns its raw contact id. */
    public long addContact(String name, String... numbers) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        addData(rawId, StructuredName.CONTENT_ITEM_TYPE, name);
        for (int i = 0; i < numbers.length; i++) {
            ContentValues v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, rawId);
            v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, numbers[i]);
            v.put(Phone.TYPE, i == 0 ? Phone.TYPE_MOBILE : Phone.TYPE_WORK);
            resolver.insert(Data.CONTENT_URI, v);
        }
        return rawId;
    }

    /** Adds a data row; returns its uri. */
    public android.net.Uri addData(long rawId, String mimeType, String data1) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mimeType);
        v.put(Data.DATA1, data1);
        return resolver.insert(Data.CONTENT_URI, v);
    }

    public long contactIdOf(long rawId) {
        Cursor c = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
                new String[] { RawContacts.CONTACT_ID }, null, null, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }
}
