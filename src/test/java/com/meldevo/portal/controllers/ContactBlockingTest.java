package com.meldevo.portal.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.standin.contacts.AddressBookProvider;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import oblafen.config.NetworkConfig;
import oblafen.config.NetworkConfigLoader;

/**
 * A contact of the address book is blocked and unblocked through the signed-in client.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactBlockingTest {

    @After
    public void tearDown() {
        OblafenController.shutdown();
        ImsEngine.reset();
    }

    @Test
    public void aContactIsBlockedAndUnblocked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the app has started: its controllers are created
        ((com.meldevo.beam.app.BeamApp) context).init();
        Robolectric.setupContentProvider(AddressBookProvider.class, ContactsContract.AUTHORITY);
        UIController.setAppContext(context);
        ContentResolver resolver = context.getContentResolver();

        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, "Bob Smith");
        resolver.insert(Data.CONTENT_URI, v);
        v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, "+15550002");
        resolver.insert(Data.CONTENT_URI, v);
        Cursor c = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw),
                new String[] { RawContacts.CONTACT_ID }, null, null, null);
        c.moveToFirst();
        Contact bob = ContactHelper.getContactById(resolver, c.getLong(0));
        c.close();

        ImsEngine.network().addParty(ClientRig.BOB, "Bob");
        NetworkConfig config = NetworkConfigLoader.getConfigAt(
                NetworkConfigLoader.loadConfig(OblafenClientImpl.CONFIG_FILE_PATH), 1);
        config.put("oblafen_domain", ClientRig.DOMAIN);
        ClientRig.StateRecorder states = new ClientRig.StateRecorder();
        OblafenController.getInstance().getListener().addRegistrationListener(states);
        OblafenController.getInstance().signIn(config, ClientRig.ALICE, "alice", "secret");
        assertTrue(states.signedIn.await(10, TimeUnit.SECONDS));

        assertFalse(ContactHelper.isContactBlocked(context, bob));
        assertTrue(ContactHelper.blockContact(context, bob));
        assertTrue(ContactHelper.isContactBlocked(context, bob));
        assertTrue(ContactHelper.unblockContact(context, bob));
        assertFalse(ContactHelper.isContactBlocked(context, bob));
    }
}
