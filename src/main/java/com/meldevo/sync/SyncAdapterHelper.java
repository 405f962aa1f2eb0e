/*
 * Builds the single sync account from two string resources. createAccount registers that account
 * only when a device check allows it. startSync turns on automatic sync for the contacts authority
 * and requests an immediate manual sync on the same account.
 */
package com.meldevo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import oblafen.device.DeviceQuirks;

public class SyncAdapterHelper
{
    public static final String accountType = null;

    /**
     * Builds a new Account on each call; Account equality uses name and type, so every call refers
     * to the same account.
     */
    public static Account buildAccount(Context context)
    {
        final String adapterAccountType = context.getString(R.string.sync_adapter_account_type);
        final String adapterAccountName = context.getString(R.string.sync_adapter_account_name);

        Account account = new Account(adapterAccountName, adapterAccountType);
        return account;
    }

    public static boolean createAccount(Context context)
    {
        boolean addedAndIsNew = false;
        Account account = buildAccount(context);
        if (DeviceQuirks.supportsJoynSyncAccount()) {
            AccountManager accountManager = AccountManager.get(context);
            // Returns false when the account already exists or cannot be added. It is registered
            // with a null password and empty user data.
            addedAndIsNew = accountManager.addAccountExplicitly(account, null, new Bundle());
        }
        Log.logDebug("BeamSyncAdapterHelper: createAccount: addedAndIsNew=", addedAndIsNew);

        return addedAndIsNew;
    }

    public static void startSync(Context context)
    {
        try {
            Log.logDebug("BeamSyncAdapterHelper: startSync");
            final Account account = buildAccount(context);
            // Enabling automatic sync first keeps future syncs running. Marking the request manual
            // lets this one run even when automatic sync is switched off.
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

            final Bundle bundle = new Bundle();
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
