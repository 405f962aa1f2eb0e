package com.meldevo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.meldevo.beam.AddressBookSupport;
import com.meldevo.beam.R;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contacts sync writes a raw contact of the app's account for each address book contact
 * whose number the network reports as chat-capable, and none for the others.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void syncWritesRawContactsForCapableContacts() throws Exception {
        running = RunningService.signedIn();
        Application app = RuntimeEnvironment.getApplication();
        AddressBookSupport book = new AddressBookSupport();
        book.addContact("Bob", "+33622222222");
        book.addContact("Carol", "+33644444444");
        ImsEngine.network().addParty("+33622222222", "Bob").caps = 64;
        ImsEngine.network().addParty("+33644444444", "Carol").caps = 0;
        // the app learns the capabilities of the numbers
        app.sendBroadcast(new Intent("com.oblafen.service.DISCOVER_CAPABILITIES")
                .putExtra("phone_number", "+33622222222;+33644444444"));
        assertTrue(running.waitFor(() -> OblafenController.getInstance().getBuddyListService()
                .getUidsWithCaps(64).length == 1));

        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_adapter_account_type))[0];
        BeamContactsSyncAdapterService service = Robolectric.buildService(BeamContactsSyncAdapterService.class).create().get();
        new SyncAdapterImpl(service, true).onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());

        Cursor raw = app.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                RawContacts.ACCOUNT_TYPE + "=?", new String[] { account.type }, null);
        long rawId;
        try {
            assertEquals(1, raw.getCount());
            raw.moveToFirst();
            rawId = raw.getLong(0);
        } finally {
            raw.close();
        }
        // the raw contact carries the chat service of Bob's number
        Cursor data = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.DATA1 }, ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
                        + ContactsContract.Data.MIMETYPE + "=?",
                new String[] { String.valueOf(rawId), "vnd.android.cursor.item/vnd.com.summit.profile.chat" }, null);
        try {
            assertTrue(data.moveToFirst());
        } finally {
            data.close();
        }
    }
}
