package com.oblafen.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.utils.Log;

import oblafen.contacts.ContactsListener;

/**
 * Handler for the sync adapter. Updates the sync adapter account in android to allow for address book synchronization.
 */
public class SyncAdapterHelper implements ContactsListener {

    // Store the account object that is used by all contacts entries
    private final Account account;

    /**
     * Create and initialize the SyncAdapterHelper.
     */
    public SyncAdapterHelper(String namespace, String accountType) {
        // Every sync call in this class uses this one account together with the contacts
        // authority.
        account = new Account(namespace, accountType);

        // Logged before and after enabling, so the log shows whether the per-account flag changed.
        // The master sync flag is only reported, never changed.
        logSyncStatus();

        // Enable automatic sync for the account on creation.
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

        logSyncStatus();

    }

    public void registerSyncListener() {
        // Registers this helper for address book sync requests from the Oblafen event dispatcher.
        OblafenController.getInstance().getListener().addListener(this);
    }

    private void logSyncStatus() {

        try {
            boolean isAutoSyncEnabled = ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY);
            boolean isMasterSyncEnabled = ContentResolver.getMasterSyncAutomatically();

            Log.logDebug("SyncAdapterHelper: logInfo: isAutoSyncEnabled=", isAutoSyncEnabled, ", isMasterSyncEnabled=",
                         isMasterSyncEnabled);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables automatic sync and requests a manual sync of the address book.
     */
    @Override
    public void onPerformAddressBookSync() {

        Log.logDebug("SyncAdapterHelper: onPerformAddressBookSync");
        try {
            // Turns automatic sync back on, then requests an immediate sync. SYNC_EXTRAS_MANUAL
            // makes the request ignore backoff and sync settings.
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

            Bundle settings = new Bundle();
            settings.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, settings);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPollingContactsStatusChanged(int state) {

    }

    @Override
    public void onAvatarUpdated(String identityid) {

    }

}
