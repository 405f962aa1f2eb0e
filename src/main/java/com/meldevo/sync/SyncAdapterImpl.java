/*
 * Runs the contact sync on the framework's sync thread. It returns early unless the app service is
 * ready and connected, then picks a capability filter from configuration. Next it collects deleted
 * raw contact ids, the contacts that have a filter capability, the stored contact data and the
 * account's raw contacts, and hands all of them to createOrDeleteEntries. The deleted ids are
 * fetched first because each later query takes them as input. Each stage's duration is logged, and
 * any Throwable is recorded in syncResult instead of being thrown to the framework.
 */
package com.meldevo.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.List;

public class SyncAdapterImpl extends AbstractThreadedSyncAdapter
{

    private final Context context;

    public SyncAdapterImpl(final Context context, final boolean autoInitialize)
    {
        super(context, autoInitialize);
        this.context = context;
    }

    @SuppressWarnings("boxing")
    @Override
    public void onPerformSync(final Account account, final Bundle extras,
            String authority, final ContentProviderClient provider,
            final SyncResult syncResult)
    {
        try {
            Log.logDebug("BeamSyncAdapterImp: onPerformSync: start sync! account name", account.name
                    , " account type: " , account.type);
            ContentResolver contentResolver = context.getContentResolver();
            // This early return leaves syncResult untouched, so it reports no error.
            if (!BeamApp.isServiceReady() || !BeamApp.getInstance().isServiceConnected()) {
                Log.logDebug("BeamSyncAdapterImp: onPerformSync: service not ready, return");
                return;
            }
            // capability flags a contact must have one of to be synced
            int[] filter = null;
            // The configuration flag chooses a two-value filter; otherwise the filter also
            // includes 32.
            if (BeamApp.getConfig().limitedCapsSync) {
                filter = new int[] {64, 8192};
            } else {
                filter = new int[] {64, 32, 8192};
            }
            long t1 = System.currentTimeMillis();
            // The deleted ids are passed to each of the next three queries.
            List deletedRawContactIds = BuddyContactSyncManager.getDeletedRawContactIds(contentResolver);
            //get contacts having one of the filter capabilities
            List contactsWithFilterCap = BuddyContactSyncManager.getContactsWithFilterCap(this.context, filter, deletedRawContactIds);
            Log.logDebug("BeamSyncAdapterImp: getContactsWithFilterCap size: ", contactsWithFilterCap.size());

            //get contact old data
            HashMap localContactsData = BuddyContactSyncManager.getDBContactData(contentResolver, deletedRawContactIds);
            long t2 = System.currentTimeMillis();
            Log.logDebug("BeamSyncAdapterImp: sync time: localContactsData ", t2 - t1);

            HashMap dataEntries = BuddyContactSyncManager.getDBRawContacts(contentResolver, account, deletedRawContactIds);
            long t3 = System.currentTimeMillis();
            Log.logDebug("BeamSyncAdapterImp: sync time: loadContacts ", t3 - t2);

            // The final step receives the stored data, the account's raw contacts, the filtered
            // contacts and the account, and it runs only after all of them are loaded.
            BuddyContactSyncManager.createOrDeleteEntries(this.context, contentResolver, dataEntries, localContactsData, contactsWithFilterCap, account);
            long t4 = System.currentTimeMillis();
            Log.logDebug("BeamSyncAdapterImp: sync time: createOrDeleteEntry " , t4 - t3);
        } catch (Throwable e) {
            Log.logException(e, "BeamSyncAdapterImp: onPerformSync: ERROR!");
            // Counting the failure as an I/O exception marks the run as a soft error for the sync
            // framework, which may then retry it.
            syncResult.stats.numIoExceptions++;
            e.printStackTrace();
        }

        Log.logDebug("BeamSyncAdapterImp: onPerformSync: done");
    }
}
