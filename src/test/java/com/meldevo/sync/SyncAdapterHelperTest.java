package com.meldevo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.provider.ContactsContract;

import com.meldevo.beam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's contacts sync account: created once under the type its authenticator declares, then
 * synced with the contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterHelperTest {

    @Test
    public void accountIsCreatedOnceAndSyncsContacts() {
        Application app = RuntimeEnvironment.getApplication();
        String type = app.getString(R.string.sync_adapter_account_type);

        assertTrue(SyncAdapterHelper.createAccount(app));
        assertFalse("a second call finds the account there", SyncAdapterHelper.createAccount(app));
        Account[] accounts = AccountManager.get(app).getAccountsByType(type);
        assertEquals(1, accounts.length);
        assertEquals(app.getString(R.string.sync_adapter_account_name), accounts[0].name);

        SyncAdapterHelper.startSync(app);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));
    }
}
