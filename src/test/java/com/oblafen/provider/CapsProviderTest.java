package com.oblafen.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;
import com.oblafen.service.controller.OblafenController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.buddylist.BuddyListService;

/**
 * Capability queries answer from CapsProvider with what the service discovered of a party.
 */
@RunWith(RobolectricTestRunner.class)
public class CapsProviderTest {

    private static final Uri CAPS = Uri.parse("content://com.meldevo.beam2.provider.capsprovider/caps");

    private RunningService running;

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void answersNothingBeforeAnyCapsWereDiscovered() throws Exception {
        // the app and its service run, but no capability answer has been stored yet
        running = new RunningService();
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertNull(resolver.query(CAPS, new String[] { "uri", "caps" }, null, null, null));
    }

    private static Cursor query(ContentResolver resolver, String number) {
        return resolver.query(Uri.withAppendedPath(CAPS, number), new String[] { "uri", "caps" }, null, null, null);
    }

    @Test
    public void answersDiscoveredCaps() throws Exception {
        running = RunningService.signedIn();

        OblafenClientImpl client = OblafenController.getClientImpl();
        String partyUri = client.formatUriFromPhoneNumber("+33612345678");
        ImsEngine.network().addParty(partyUri, "Party").caps = 24576 | 64;

        BuddyListService buddies = (BuddyListService) client.getService("buddylist");
        buddies.discoverServiceCaps(new oblafen.Uri(partyUri));
        assertTrue(running.waitFor(() -> buddies.getCachedUri(partyUri) != null));

        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertTrue(running.waitFor(() -> {
            Cursor c = query(resolver, "+33612345678");
            try {
                return c != null && c.moveToFirst();
            } finally {
                if (c != null) c.close();
            }
        }));
        Cursor c = query(resolver, "+33612345678");
        assertNotNull(c);
        c.moveToFirst();
        assertEquals(24576 | 64, c.getInt(c.getColumnIndexOrThrow("caps")));
        c.close();

        assertNull(resolver.query(Uri.parse("content://com.meldevo.beam2.provider.capsprovider/other"), null, null, null, null));
    }
}
