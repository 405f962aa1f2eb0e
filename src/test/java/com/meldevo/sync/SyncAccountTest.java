package com.meldevo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.provider.ContactsContract;
import android.content.ContentResolver;

import com.meldevo.beam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contacts sync runs on the app's own account: it is created once, and a sync request marks
 * the contacts of that account for automatic sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAccountTest {

    @Test
    public void accountIsCreatedOnceAndSyncsContacts() {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(SyncAdapterHelper.createAccount(app));
        // A second start finds the account there already.
        assertFalse(SyncAdapterHelper.createAccount(app));

        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.sync_adapter_account_type));
        assertEquals(1, accounts.length);
        assertEquals(app.getString(R.string.sync_adapter_account_name), accounts[0].name);

        SyncAdapterHelper.startSync(app);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));
    }
}
