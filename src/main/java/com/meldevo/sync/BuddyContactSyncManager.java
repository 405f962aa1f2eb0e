/*
 * Mirrors buddy-list capability state into the Android contacts provider: each phone-book contact
 * with accepted capabilities gets a raw contact under a sync account, carrying custom data rows
 * (chat, file transfer, contact card, video call) that store the remote service URI in DATA1. The
 * readers supply what createOrDeleteEntries consumes. getDeletedRawContactIds gives the raw ids
 * that the other readers skip. getContactsWithFilterCap gives the wanted ContactDataEntry list.
 * getDBRawContacts and getDBContactData give contact-id maps of what is already stored.
 * createOrDeleteEntries diffs these, writing and deleting rows, and empties the maps it is handed.
 */
package com.meldevo.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContacts.Entity;
import android.text.TextUtils;

import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.R;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;

import oblafen.buddylist.BuddyListService;
import oblafen.config.AppSettings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members. No state is kept between calls; the lists and maps passed from the
 * readers to createOrDeleteEntries carry all of it.
 */
public class BuddyContactSyncManager
{

    private static final String TAG = "BeamSyncBuddyManager";
    /**
     * Custom data-row mime types. addContactData writes these, and getDBContactData reads back all
     * of them except MIME_PROCESSED_AVATAR; DATA2 and DATA3 hold the display labels.
     */
    public static final String MIME_FILETRANSFER = "vnd.android.cursor.item/vnd.com.summit.filetransfer";
    public static final String MIME_DISABLEFILETRANSFER = "vnd.android.cursor.item/vnd.com.summit.disablefiletransfer";
    public static final String MIME_CHAT = "vnd.android.cursor.item/vnd.com.summit.profile.chat";
    /**
     * Not a data-row mime type here: setContactPhoto stores it as the DATA1 value of the photo row
     * it writes, tagging that photo.
     */
    public static final String MIME_PROCESSED_AVATAR = "vnd.android.cursor.item/vnd.com.summit.processed.avatar";
    /**
     * Rows of this mime get a status update from addStatusUpdates, are deleted by
     * deleteStatusForRawContacts before their raw contact goes, and get a label without the phone
     * number.
     */
    private static final String MIME_CONTACT_CARD = "vnd.android.cursor.item/vnd.com.summit.contactcard";
    /**
     * Unlike chat and file transfer, this mime type's DATA2 label is the service text rather than
     * the phone number.
     */
    private static final String MIME_VIDEO_CALL = "vnd.android.cursor.item/vnd.com.summit.video.call";

    /**
     * Deletes the data rows of the given mime type for a raw contact.
     */
    private static int deleteContactData(final ContentResolver cr, final long rawContactId, final String mime)
    {
        // Both values are bound as selection arguments, so the mime string needs no quoting; the
        // provider's count comes back as is, 0 when nothing matched.
        String[] whereArguments = new String[] { String.valueOf(rawContactId), mime };
        String selection = Data.RAW_CONTACT_ID + "=? and (" + Data.MIMETYPE + "=?)";

        // The delete runs at once through the resolver rather than being queued in a batch.
        int deleted = cr.delete(ContactsContract.Data.CONTENT_URI, selection, whereArguments);

        Log.logDebug(TAG, " important deleteContactData:  raw Id: ", rawContactId, " mime type : ", mime);
        Log.logDebug(TAG, "deleteContact! deleted rows: ", deleted);

        return deleted;

    }

    /**
     * Removes every data row of the raw contact whose DATA1 equals remoteUri, whatever its mime
     * type. createOrDeleteEntries uses this to drop all services of a URI that is no longer
     * wanted.
     */
    private static int deleteDataByRemoteUri(final ContentResolver cr, final long rawContactId, final String remoteUri)
    {

        String selection = "";
        int deleted = 0;
        // A null URI skips the delete and returns 0.
        if (remoteUri != null)
        {

            String[] whereArguments = new String[] { String.valueOf(rawContactId), remoteUri };
            selection = Data.RAW_CONTACT_ID + "=? and (" + Data.DATA1 + "=?)";

            deleted = cr.delete(ContactsContract.Data.CONTENT_URI, selection, whereArguments);
            Log.logDebug(TAG, " important deleteAllContactDataRemoteUri:  raw Id: ", rawContactId, " remoteUri : ", remoteUri);
            Log.logDebug(TAG, "deleteAllContactDataRemoteUri! deleted rows: ", deleted);
        }

        return deleted;
    }

    /**
     * Deletes one raw contact of the given account, and first its photo rows when shouldSetAvatar
     * allows. The URI lacks the CALLER_IS_SYNCADAPTER parameter, so the contacts provider only
     * marks the row DELETED instead of purging it. Such rows are what getDeletedRawContactIds
     * reports afterwards.
     */
    private static int deleteRawContact(final ContentResolver cr, final long rawContactId, final Account account)
    {

        // Photo rows are removed while the raw contact still exists, so the delete by
        // RAW_CONTACT_ID still finds them.
        if (shouldSetAvatar() == true)
        {
            Log.logDebug(TAG, "deleteRawContact: delete profile picture: ", deleteProfilePicture(cr, rawContactId));
        }

        // The account name and type ride along as query parameters on the raw-contacts URI.
        Uri uri = RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name).appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type).build();

        Log.logDebug(TAG, " important deleteRawContact:  raw Id: ", rawContactId);

        // Selects by raw contact _ID; the return value is the provider's affected-row count.
        int deleted = cr.delete(uri, RawContacts._ID + "=?", new String[] { String.valueOf(rawContactId) });

        Log.logDebug(TAG, "deleteRawContact! deleted rows: ", deleted, " account type: ", account.type, " cid: ", rawContactId);

        return deleted;
    }

    /**
     * Deletes the raw contact's photo data rows and returns how many went.
     */
    private static int deleteProfilePicture(final ContentResolver cr, final long rawContactId)
    {
        // The id is concatenated into the clause instead of bound; SQLite accepts == as equality,
        // and the photo mime is written as a quoted literal.
        String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + "==" + "'vnd.android.cursor.item/photo'";

        int affectedNum = cr.delete(Data.CONTENT_URI, where, null);
        return affectedNum;
    }

    /**
     * Reconciles stored rows with the wanted state. oldRawContacts maps contact id to
     * RawContactRef, as getDBRawContacts builds it, and oldServiceList maps contact id to
     * RemoteServiceRegistry, as getDBContactData builds it. Each entry either updates the data
     * rows of an existing raw contact (path 1) or creates a raw contact (path 2). Contact ids left
     * over afterwards are deleted. Both caller maps are changed in place.
     */
    public static void createOrDeleteEntries(final Context context, final ContentResolver cr, HashMap oldRawContacts,
                                            final HashMap oldServiceList, final List newDataEntryList, final Account account)
    {
        // One try spans the whole run. A failure midway leaves earlier deletes and applied batches
        // in place, and the caller sees no exception.
        try
        {
            Log.logDebug(TAG, "createOrDeleteEntry: begin:  oldRawContacts ", oldRawContacts.values().size(), " caps data: ",
                    newDataEntryList.size(), " oldEntry: ", oldServiceList.size());

            // Contact ids already handled in this run, by either path; used to skip repeats of an
            // id in newDataEntryList.
            ArrayList updateRawIds = new ArrayList();
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            context.getResources().getString(R.string.sync_adapter_contact_display_name);

            // Raw contact ids created by path 2, filled in by addRawContact; they get status
            // updates at the end.
            ArrayList newInsertedRawIds = new ArrayList();
            for (Iterator<ContactDataEntry> it = newDataEntryList.iterator(); it.hasNext();)
            {

                final ContactDataEntry newDataEntry = it.next();

                // Inserts queued for the current entry only; applied and cleared once the entry is
                // done.
                ArrayList dataOps = new ArrayList();

                // Debug logging of every stored reference; it changes nothing.
                for (RawContactRef refer : (Collection<RawContactRef>) oldRawContacts.values())
                {
                    Log.logDebug(TAG, "start path 1 and path2 ", refer.toString());
                }

                // Path 1: the account already holds a raw contact for this contact id, so only its
                // data rows are reconciled.
                if (oldRawContacts.containsKey(newDataEntry.contactId))
                {
                    updateRawIds.add(newDataEntry.contactId);
                    long cid = newDataEntry.contactId;
                    Log.logDebug(TAG, "createOrDeleteEntry: path1 cid ", cid, " rawContactId ", -1L);

                    // Null when the contact has no stored service rows; then containsService is
                    // never reached and every node is queued as an insert.
                    final RemoteServiceRegistry oldDataService = (RemoteServiceRegistry) oldServiceList.get(cid);

                    // URIs wanted now for this contact; stored URIs missing from it are removed
                    // further down.
                    List currentServiceUri = new ArrayList();

                    for (Iterator<BeamPayload> it1 = newDataEntry.getDataNodes().iterator(); it1.hasNext();)
                    {
                        final BeamPayload newDataNode = it1.next();
                        Log.logDebug(TAG, " path1 newDataEntry: ", newDataNode.toString());
                        currentServiceUri.add(newDataNode.uri.getUri());

                        // A node whose URI and mime pair the registry already holds needs no row.
                        // Taking the pair out of the registry leaves only pairs that are no longer
                        // wanted for the cleanup below.
                        if (oldDataService != null && oldDataService.containsService(newDataNode.uri.getUri(), newDataNode.mime))
                        {
                            Log.logDebug(TAG, " both containts do nothing mime:", newDataNode.mime, " addContactData");
                            // Example: with stored chat for URI A, a new chat node for A is
                            // removed here and nothing is written, while a new video-call node for
                            // A falls to the else branch and is queued.
                            oldDataService.removeService(newDataNode.uri.getUri(), newDataNode.mime);
                        }
                        else
                        {
                            Log.logDebug(TAG, " oldDataServiceList == null || !oldDataServiceList.contains(newDataEntry.mime : ",
                                    newDataNode.mime, " addContactData");

                            if (newDataEntry != null && oldRawContacts != null && oldRawContacts.get(newDataEntry.contactId) != null)
                            {
                                // The insert targets the raw contact that oldRawContacts holds for
                                // this contact id, not the id kept in the registry.
                                addContactData(context, dataOps, ((RawContactRef) oldRawContacts.get(newDataEntry.contactId)).rawContactId, newDataNode.mime, newDataNode.uri
                                        .getUri(), newDataNode.phoneNumber);
                            }
                        }

                    }

                    /** find expired data from the current list. delete them **/
                    if (oldDataService != null)
                    {
                        // These deletions run at once through the resolver, while the inserts
                        // queued in dataOps are applied only after this block. A row inserted for
                        // a new URI and mime pair is therefore never removed by them.
                        // Each delete matches on raw contact, mime and the URI in DATA1, so rows
                        // of that mime for other URIs stay.
                        for (Iterator<BeamPayload> it3 = newDataEntry.getDataNodes().iterator(); it3.hasNext();)
                        {
                            final BeamPayload newDataNode = it3.next();
                            if (oldDataService != null && oldDataService.containsUri(newDataNode.uri.getUri()))
                            {
                                // Mimes still listed for a current URI after the removals above
                                // are services that URI no longer offers, so their rows are
                                // deleted one mime at a time.
                                Collection mimeList = oldDataService.getMimeTypes(newDataNode.uri.getUri());

                                for (Iterator it2 = mimeList.iterator(); it2.hasNext();)
                                {
                                    String mime = (String) it2.next();
                                    cr.delete(ContactsContract.Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? and (" + Data.MIMETYPE + "=?) and (" + Data.DATA1 + "=?)",
                                            new String[] { String.valueOf(oldDataService.rawContactId), mime, newDataNode.uri.getUri() });
                                }
                            }

                        }

                        // A stored URI that no new node carries has been dropped entirely, so all
                        // its rows go regardless of mime.
                        for (String oldUri : (Set<String>) oldDataService.getUris())
                        {
                            if (!currentServiceUri.contains(oldUri))
                            {
                                // Rows are matched by the registry's raw contact id and the URI in
                                // DATA1.
                                deleteDataByRemoteUri(cr, oldDataService.rawContactId, oldUri);
                            }
                        }
                    }

                }
                else if (!updateRawIds.contains(newDataEntry.contactId))
                {
                    // Path 2 runs only for an id that is neither stored nor already handled. A
                    // repeat of an id that took path 1 is no longer in oldRawContacts (it was
                    // removed there), but updateRawIds still stops it here.
                    updateRawIds.add(newDataEntry.contactId);
                    // The insert runs at once, because the new id is needed for the aggregation
                    // exception and the data rows that follow.
                    long rawContactId = addRawContact(cr, account, newDataEntry.contactId, newInsertedRawIds);

                    // join with default address book contact
                    Log.logDebug(TAG, "createOrDeleteEntry: path2, jointAggreation ", rawContactId, " with ", newDataEntry.rawContactId);

                    // Joins the new raw contact with the phone-book raw contact the entry was
                    // built from, so the provider shows both as one contact.
                    addAggregationException(cr, rawContactId, newDataEntry.rawContactId);

                    if (shouldSetAvatar() == true)
                    {
                        processAvatar(context, newDataEntry.contactId, rawContactId);
                    }

                    // Nothing is stored for this raw contact yet, so every node becomes an insert.
                    for (Iterator<BeamPayload> it1 = newDataEntry.getDataNodes().iterator(); it1.hasNext();)
                    {
                        final BeamPayload newDataNode = it1.next();
                        Log.logDebug(TAG, "createOrDeleteEntry: path2 mime ", newDataNode.mime, " phone number: ", newDataNode.phoneNumber);
                        addContactData(context, dataOps, rawContactId, newDataNode.mime, newDataNode.uri.getUri(), newDataNode.phoneNumber);
                    }
                }

                Log.logDebug(TAG, "createOrDeleteEntry: after path 1 and 2  remove cid ", newDataEntry.contactId, "from old dataEntry");
                // after path1 and path2 everything left in old dataEntry will be deleted

                oldRawContacts.remove(newDataEntry.contactId);

                // Each entry's inserts are applied in their own batch, after the path 1 deletions
                // for that entry have already run directly.
                if (dataOps.size() > 0)
                {
                    cr.applyBatch(ContactsContract.AUTHORITY, dataOps);
                    dataOps.clear();
                }

            }

            // delete entries
            for (RawContactRef refer : (Collection<RawContactRef>) oldRawContacts.values())
            {
                // Contact ids still here were absent from newDataEntryList, for example a contact
                // whose numbers lost every accepted capability; their contact-card rows are
                // deleted first, then the raw contact.
                Log.logDebug(TAG, " after path 1 and 2 look cleanning updelete entry: cid: ", refer.contactId, " rawid", refer.rawContactId);

                // deleteStatusForRawContacts never reads its list argument, so null is accepted.
                deleteStatusForRawContacts(cr, refer.rawContactId, null /* watchList */);

                // Uses the same account as the inserts, so the delete URI names the account the
                // rows were created under.
                deleteRawContact(cr, refer.rawContactId, account);
            }

            // apply controll ops
            if (ops.size() > 0)
            {
                cr.applyBatch(ContactsContract.AUTHORITY, ops);

                ops.clear();
            }

            // Status updates need the data ids of contact-card rows, read back from the provider.
            // This pass therefore comes after every per-entry batch has been applied.
            if (newInsertedRawIds.size() > 0)
            {
                ArrayList statusOps = new ArrayList();
                for (Iterator it = newInsertedRawIds.iterator(); it.hasNext();)
                {
                    final Long id = (Long) it.next();
                    // Each call appends one insert per contact-card row of that raw contact to
                    // statusOps.
                    addStatusUpdates(context, context.getContentResolver(), id, statusOps);
                }

                if (statusOps.size() > 0)
                {
                    ContentResolver contentResolver = context.getContentResolver();
                    // All status inserts for the run go in one batch.
                    contentResolver.applyBatch(ContactsContract.AUTHORITY, statusOps);
                }

            }

            shouldSetAvatar();
        }
        catch (Exception e)
        {
            // swallows all exceptions
            e.printStackTrace();
        }

    }

    /**
     * Checked by deleteRawContact and by path 2 of createOrDeleteEntries. While it yields false,
     * those callers skip photo deletion and avatar processing.
     */
    private static boolean shouldSetAvatar()
    {
        return false; // avatar processing is deactivated
    }

    /**
     * Deletes every contact-card data row of the raw contact one by one by _ID. Errors are printed
     * rather than thrown, and the cursor is closed in the finally block.
     */
    private static void deleteStatusForRawContacts(final ContentResolver resolver, final long rawContactId, final List watchList)
    {
        // The mime constant is spliced in as a quoted literal; the raw contact id is concatenated,
        // not bound.
        String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + "==" + "'" + MIME_CONTACT_CARD + "'";

        String[] projection =
        { Data._ID };
        // Only _ID is projected, since each row is then deleted by its id.
        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, projection, where, null, null);

        try
        {
            if (c != null && c.moveToFirst())
            {
                Log.logDebug("BeamSyncManager: deleteStatusForRawContacts: rawContact query size: ", c.getCount());

                do
                {

                    long dataId = c.getLong(0);

                    // Deleting while the cursor is open is fine here, because the ids were already
                    // read into the cursor's window row by row.
                    int affectedRow = resolver.delete(ContactsContract.Data.CONTENT_URI, Data._ID + "=" + String.valueOf(dataId), null);
                    Log.logDebug("BeamSyncManager: deleteStatusForRawContacts: affectedRow: ", affectedRow, " for data id: ", dataId);

                }
                while (c.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }

    /**
     * Queues a StatusUpdates insert for each contact-card row of the raw contact. Nothing is
     * applied here; the caller owns and applies the batch.
     */
    private static void addStatusUpdates(final Context context, final ContentResolver resolver, final long rawContactId, final List batch)
    {
        final String resPackage = context.getPackageName();

        // The entity view returns the raw contact joined with each of its data rows, so one query
        // yields every data id and mime type.
        final Cursor c = resolver.query(
                Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId),
                        ContactsContract.RawContacts.Entity.CONTENT_DIRECTORY), new String[]
                { RawContacts.SOURCE_ID, Entity.DATA_ID, Entity.MIMETYPE, Entity.DATA1 }, null, null, null);

        // Used as the status text shown next to the contact card.
        String applicationName = context.getResources().getString(R.string.app_name);

        try
        {
            while (c.moveToNext())
            {
                // A null DATA_ID marks the entity row of a raw contact with no data rows, which
                // has nothing to attach a status to.
                if (!c.isNull(1))
                {
                    final String mime = c.getString(2);
                    // Only contact-card rows get a status; other mimes are passed over.
                    if (mime != null && mime.equals(MIME_CONTACT_CARD))
                    {
                        ContentProviderOperation.Builder builderInfo = ContentProviderOperation
                                .newInsert(ContactsContract.StatusUpdates.CONTENT_URI);
                        // StatusUpdates rows are tied to a data row by DATA_ID, here the
                        // contact-card row just read.
                        builderInfo.withValue(ContactsContract.StatusUpdates.DATA_ID, c.getLong(1));
                        builderInfo.withValue(ContactsContract.StatusUpdates.STATUS, applicationName);
                        // The label and icon are resource ids, resolved by the provider against
                        // the package named in STATUS_RES_PACKAGE.
                        builderInfo.withValue(ContactsContract.StatusUpdates.STATUS_RES_PACKAGE, resPackage);
                        builderInfo.withValue(ContactsContract.StatusUpdates.STATUS_LABEL, R.string.app_name);
                        builderInfo.withValue(ContactsContract.StatusUpdates.STATUS_ICON, R.drawable.icon);

                        batch.add(builderInfo.build());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }

    /**
     * Sets a keep-together aggregation exception for the pair of raw contacts. The contacts
     * provider takes these through update rather than insert.
     */
    public static void addAggregationException(ContentResolver cr, long rawContactId, long joiner)
    {

        // The four arguments fill the selection in order, covering the pair as (id, joiner) or
        // (joiner, id).
        String[] whereArguments = new String[] { String.valueOf(rawContactId), String.valueOf(joiner), String.valueOf(joiner),
                String.valueOf(rawContactId) };
        String selection = "(" + AggregationExceptions.RAW_CONTACT_ID1 + "=? and " + AggregationExceptions.RAW_CONTACT_ID2 + "=?) or ("
                + AggregationExceptions.RAW_CONTACT_ID1 + "=? and " + AggregationExceptions.RAW_CONTACT_ID2 + "=?)";

        ContentValues values = new ContentValues();
        // raw_contact_id1 is the joined raw contact, raw_contact_id2 the joiner
        values.put(AggregationExceptions.RAW_CONTACT_ID1, rawContactId);
        values.put(AggregationExceptions.RAW_CONTACT_ID2, joiner);
        // TYPE_KEEP_TOGETHER asks the provider to aggregate both raw contacts into one contact
        // whatever its own matching decides.
        values.put(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);

        // The written row always stores rawContactId as id1 and joiner as id2.
        cr.update(ContactsContract.AggregationExceptions.CONTENT_URI, values, selection, whereArguments);

    }

    /**
     * Queues one data-row insert for a service of a raw contact: DATA1 holds the remote URI, DATA2
     * and DATA3 hold labels chosen by mime type and platform level. The op lands in dataOps;
     * nothing is written until the caller applies the batch.
     */
    public static void addContactData(final Context context, final ArrayList dataOps, final long rawContactId, final String mime_type, String remoteUri,
                                      final String phoneNumber)
    {

        Log.logDebug(TAG, " important addContactData:  raw Id: ", rawContactId, " retmoe Uri : ", remoteUri, " phone number: ", phoneNumber, " mime: ",
                mime_type);

        // RAW_CONTACT_ID is a fixed value, so the raw contact must already exist when the batch
        // runs.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

        builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);

        builder.withValue(ContactsContract.Data.MIMETYPE, mime_type);

        // remoteUri used for service uri
        builder.withValue(ContactsContract.Data.DATA1, remoteUri);

        context.getString(R.string.app_name);

        String type;
        String label;
        // Chat and both file-transfer mimes pair a service text with the phone number; contact
        // card and video call use the service text twice. The last branch also serves
        // MIME_FILETRANSFER and any other mime, with the send-file text.
        if (mime_type.equals(MIME_CHAT))
        {
            type = context.getString(R.string.syncadapter_chat);
            label = phoneNumber;

        }
        else if (mime_type.equals(MIME_DISABLEFILETRANSFER))
        {
            type = context.getString(R.string.syncadapter_send_file);
            label = phoneNumber;
        }
        else if (mime_type.equals(MIME_CONTACT_CARD))
        {
            // Joyn contact card
            type = context.getString(R.string.syncadapter_contact_card);
            // No number is carried for the contact card; its label is the same text as its type.
            label = type;
        }
        else if (mime_type.equals(MIME_VIDEO_CALL))
        {
            type = context.getString(R.string.syncadapter_contact_video_call);
            label = type;
        }
        else
        {
            type = context.getString(R.string.syncadapter_send_file);
            label = phoneNumber;
        }

        // From API level 13, DATA3 holds the visible text and DATA2 the label; older levels get
        // the two swapped as the else branch shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            AppSettings s = BeamApp.getConfig();

            // The number is left out for the contact card and whenever the configuration asks to
            // hide it.
            if ((MIME_CONTACT_CARD.equals(mime_type)) || (CustomerVariations.hideNumberInServiceLabel(s) == true))
            {
                builder.withValue(ContactsContract.Data.DATA3, type);
            }
            else
            {
                // Example: a chat row with phone number 123 gets DATA3 = chat text followed by "
                // (123)", and DATA2 = "123".
                builder.withValue(ContactsContract.Data.DATA3, type + " (" + phoneNumber + ")");
            }
            builder.withValue(ContactsContract.Data.DATA2, label);
        }
        else
        {
            // Below API level 13, DATA3 carries the bare phone number and DATA2 the service text.
            builder.withValue(ContactsContract.Data.DATA3, phoneNumber);
            builder.withValue(ContactsContract.Data.DATA2, type);

        }
        dataOps.add(builder.build());

    }

    /**
     * Inserts a raw contact for the account right away and returns its new id, also appending it
     * to newInsertedRawIds for the later status pass.
     */
    public static long addRawContact(final ContentResolver cr, final Account account, long cid, ArrayList newInsertedRawIds)
    {

        Log.logDebug(TAG, " important addContact:  cid: ", cid);

        // account
        ContentValues v = buildRawContactValues(account, cid);
        // Runs outside any batch, so the row exists before aggregation and data rows reference it.
        Uri r = cr.insert(ContactsContract.RawContacts.CONTENT_URI, v);
        Long id = ContentUris.parseId(r);
        // The id is stored as a Long; the status pass in createOrDeleteEntries casts each element
        // back to Long.
        newInsertedRawIds.add(id);
        return id;

    }

    /**
     * Builds a marked avatar for the raw contact and stores it as the raw contact's photo. It
     * returns the marked bitmap, or null when neither the contact photo nor the default resource
     * decodes.
     */
    private static Bitmap processAvatar(final Context context, long cid, long rawContactId)
    {

        ContentResolver cr = context.getContentResolver();

        // Uses the aggregated contact's photo, looked up by contact id.
        Bitmap rawAvatar = getContactAvatar(cr, cid);
        if (rawAvatar == null)
        {
            // Falls back to the bundled default image when the contact has no usable photo.
            rawAvatar = defaultAvatar(context);
        }

        Log.logDebug("BeamSyncBuddyManager: avatarProcess: avatar from contact == null? ", rawAvatar == null);

        if (rawAvatar != null)
        {
            // UIController draws its markup onto the avatar; the result is what gets stored and
            // returned.
            Bitmap avatarWithJoynLogo = UIController.addJoynMarkup(context, rawAvatar, 1, 30.0F);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            avatarWithJoynLogo.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, baos);

            byte[] photo = baos.toByteArray();
            // The PNG bytes are written to this raw contact, not to the contact whose photo was
            // read.
            setContactPhoto(cr, photo, rawContactId, cid);

            return avatarWithJoynLogo;
        }
        return rawAvatar;
    }

    /**
     * Decodes the bundled default avatar. BitmapFactory returns null if the resource cannot be
     * decoded, and processAvatar passes that on.
     */
    private static Bitmap defaultAvatar(final Context context)
    {
        Bitmap avatarBitmapWithoutJoynLogo;
        if ("motorola".equalsIgnoreCase(Build.MANUFACTURER))
        {
            avatarBitmapWithoutJoynLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.av_default_motorola);
        }
        else
        {
            avatarBitmapWithoutJoynLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.av_default_motorola);
        }
        return avatarBitmapWithoutJoynLogo;
    }

    /**
     * Writes the photo row of a raw contact: it updates the first existing photo row found, or
     * inserts one. Either way the row ends up with IS_PRIMARY 1 and IS_SUPER_PRIMARY 1.
     */
    private static void setContactPhoto(final ContentResolver cr, final byte[] bytes, long rawContactId, long cid)
    {

        ContentValues values = new ContentValues();
        // -1 means no photo row was found; valid row ids start at 1, so the >= 0 test separates
        // the cases.
        int photoRow = -1;

        // All columns are queried, but only _ID of the first photo row is read.
        String where = Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + Data.MIMETYPE + "==" + "'" + Photo.CONTENT_ITEM_TYPE + "'";
        Cursor cursor = cr.query(Data.CONTENT_URI, null, where, null, null);
        if (null != cursor)
        {
            try
            {
                int idIdx = cursor.getColumnIndexOrThrow(Data._ID);
                if (cursor.moveToFirst())
                {
                    photoRow = cursor.getInt(idIdx);
                }
            }
            finally
            {
                cursor.close();
            }
        }

        // PHOTO carries the PNG bytes and DATA1 the processed-avatar tag, so such a row can be
        // told apart from other photo rows.
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Photo.IS_PRIMARY, 1);
        values.put(Photo.IS_SUPER_PRIMARY, 0);
        values.put(Photo.PHOTO, bytes);
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        // MIME_PROCESSED_AVATAR goes in as a tag value here, not as the row's mime type.
        values.put(Data.DATA1, MIME_PROCESSED_AVATAR);

        // The existing row is updated in place with super-primary already set in the same values.
        if (photoRow >= 0)
        {
            values.put(Photo.IS_SUPER_PRIMARY, 1);
            long affectedRow = cr.update(Data.CONTENT_URI, values, Data._ID + "=" + photoRow, null);
            Log.logDebug("BeamSyncManager: setContactPhoto: should never happens!!! affected row : ", affectedRow);
        }
        else
        {
            // The new row is inserted with IS_SUPER_PRIMARY 0, then raised to 1 by a second update
            // on the returned row URI.
            Uri dataUri = cr.insert(Data.CONTENT_URI, values);
            ContentValues v = new ContentValues();
            v.put(Photo.IS_SUPER_PRIMARY, 1);
            cr.update(dataUri, v, null, null);
        }

    }

    /**
     * Loads the aggregated contact's photo. A contact without a photo gives a null stream and so a
     * null bitmap; exceptions are logged and also end in null.
     */
    private static Bitmap getContactAvatar(final ContentResolver cr, final long contactID)
    {
        Bitmap bitmap = null;
        try
        {
            // The URI is built from the contact id, not a raw contact id.
            bitmap = BitmapFactory.decodeStream(Contacts.openContactPhotoInputStream(cr, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactID)));
        }
        catch (Exception ex)
        {
            Log.logStackTrace(ex, "NativeAddressBookHandlerImpl: getAvatar: failed to load native avatar");
        }
        return bitmap;
    }

    /**
     * Values for a new raw contact of the account.
     */
    private static ContentValues buildRawContactValues(Account account, long cid)
    {
        ContentValues values = new ContentValues();

        values.put(RawContacts.ACCOUNT_NAME, account.name);
        values.put(RawContacts.ACCOUNT_TYPE, account.type);

        // Default mode lets the provider also aggregate the raw contact automatically, on top of
        // the explicit exception set by addAggregationException.
        values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT);

        return values;
    }

    /**
     * Collects the ids of raw contacts across all accounts whose DELETED flag is set, as Long
     * values. The readers below check raw contact ids against this list with contains, where a
     * long autoboxes to Long so equality matches.
     */
    public static List getDeletedRawContactIds(ContentResolver cr)
    {
        List deleted = new ArrayList();

        String[] projet = new String[]
        { RawContacts._ID };
        // No account filter is applied, so deleted raw contacts of any account land in the list.
        Cursor raw = cr.query(ContactsContract.RawContacts.CONTENT_URI, projet, RawContacts.DELETED + "<>" + "0", null, null);
        if (null != raw)
        {
            try
            {
                if (raw.moveToFirst())
                {
                    do
                    {
                        // Raw contact _ID, though the variable is named cid.
                        Long cid = raw.getLong(0);
                        Log.logDebug("BeamSyncBuddyManager: adding cid=", cid, " to the deleted list");

                        deleted.add(cid);

                    }
                    while (raw.moveToNext());
                }
            }
            finally
            {
                raw.close();
            }
        }

        return deleted;
    }

    /**
     * Builds the wanted state from every phone number in the provider. A number whose contact uid
     * the buddy list reports for the requested caps is turned into a SIP URI and looked up in the
     * capability cache. Each requested cap is then accepted or not. Accepted, non-deleted numbers
     * become payload nodes grouped into one ContactDataEntry per contact id. Combined caps per
     * contact are handed to AddressbookUtil at the end. A null cursor gives an empty list.
     */
    public static List getContactsWithFilterCap(final Context context, final int[] caps, final List deletedContacts)
    {

        long startTime = System.currentTimeMillis();
        String[] PROJECTION = new String[]
        { Phone.DATA1, Phone.CONTACT_ID, Phone.LOOKUP_KEY, Phone.RAW_CONTACT_ID };
        String selection = Data.MIMETYPE + "=?";
        final String[] selectionArgs = new String[]
        { Phone.CONTENT_ITEM_TYPE };
        // Sorting groups the rows of one contact together; grouping itself relies on
        // alreadyHasList, not on this order.
        String sorting = Phone.LOOKUP_KEY + ", " + Phone.CONTACT_ID;
        Cursor phoneCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, selection, selectionArgs,
                sorting);

        List result = new ArrayList(50);
        // Maps contact id to the index of that contact's entry in result.
        HashMap alreadyHasList = new HashMap(50);

        BuddyListService buddyListService = null;
        buddyListService = OblafenController.getInstance().getBuddyListService();

        if (null != phoneCursor)
        {
            Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap: cursor size :", phoneCursor.getCount());

            int ccount = phoneCursor.getCount();
            List excludeList = new ArrayList(
                    /* initial capacity */5);
            // Read once per call and used by the cap 64 test below.
            boolean groupChatsVisible = OblafenController.getInstance().areGroupChatsVisible();

            // The requested caps are ORed so the buddy list is asked once: caps {64, 32} give 96.
            int capFlags = 0;
            for (int cap : caps)
            {
                capFlags = cap | capFlags;
            }
            String[] uidsWithCaps;
            // Contact uids the buddy list reports for that combined mask; a null array is handled
            // by the join in the log line.
            uidsWithCaps = OblafenController.getInstance().getBuddyListService().getUidsWithCaps(capFlags);
            Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap: uid from stack: [", ((uidsWithCaps != null) ? TextUtils.join(", ", uidsWithCaps)
                    : ""), "]");

            int foundNoOfContacts = 0;
            HashMap contactCapsMap = new HashMap(); // cid -> combined capabilities of the contact

            try
            {
                if (phoneCursor.moveToFirst())
                {
                    int cidLabel = phoneCursor.getColumnIndex(Phone.CONTACT_ID);
                    int lookupLabel = phoneCursor.getColumnIndex(Phone.LOOKUP_KEY);
                    int rawIdLabel = phoneCursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                    ContactDataEntry currentdataEntry = null;

                    do
                    {
                        {
                            // Contact id, lookup key and raw contact id of the phone row, read by
                            // column index.
                            long cid = phoneCursor.getLong(cidLabel);
                            String lookupKey = phoneCursor.getString(lookupLabel);
                            long rawContactId = phoneCursor.getLong(rawIdLabel);

                            // The uid is built the same way the buddy list keys contacts, from
                            // contact id and lookup key.
                            String buddyUID = ContactHelper.buildContactUid(cid, lookupKey);

                            boolean hasUidWithCaps = StringUtils.containsString(uidsWithCaps, buddyUID);

                            Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap cid=", cid, " buddyUID = ", buddyUID, ", hasUidWithCaps = ",
                                    hasUidWithCaps);

                            // Only contacts whose uid was reported get a capability lookup; the
                            // rest are recorded with caps 0 below.
                            if (hasUidWithCaps)
                            {
                                foundNoOfContacts++;
                                String rawNumber = phoneCursor.getString(0);
                                // Normalises the raw phone number into the SIP URI form the
                                // capability cache is keyed by.
                                String remoteUriWithCountryCode = ContactHelper.formatToSipUri(rawNumber);

                                // Without a cached entry the number gets neither caps nor a node.
                                oblafen.Uri info = buddyListService.getCachedUri(remoteUriWithCountryCode);

                                if (info != null)
                                {
                                    // Add the fetched service caps to the cid in our HashMap
                                    Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap: uri = ", remoteUriWithCountryCode, " cid = ", cid,
                                            ", servCaps.serviceCaps = ", info.serviceCaps);
                                    // Caps of all numbers of one contact are ORed: numbers with 64
                                    // and with 32 give the contact 96.
                                    if (contactCapsMap.containsKey(cid))
                                    {
                                        contactCapsMap.put(cid, ((int) contactCapsMap.get(cid)) | info.serviceCaps);
                                    }
                                    else
                                    {
                                        contactCapsMap.put(cid, info.serviceCaps);
                                    }

                                    // With that integration enabled, caps are still recorded but
                                    // no nodes are created.
                                    if (AddressbookUtil.isSmsPlusNativeIntegrationEnabled(context) == false)
                                    {
                                        for (int cap : caps)
                                        {
                                            boolean accept = false;

                                            // Chat is accepted when the cached URI has 64, or has
                                            // 2048 while group chats are visible.
                                            if (cap == 64)
                                            {
                                                accept = ((info.hasServiceCap(64) || (groupChatsVisible && info.hasServiceCap(2048)))) ? true
                                                        : info.hasServiceCap(cap);
                                            }
                                            else if (cap == 32)
                                            {
                                                // File transfer is accepted whenever the options
                                                // setting reports off; otherwise both the own
                                                // service and the remote URI need cap 32.
                                                boolean hasFileTransferCap = OblafenController.getInstance().hasServiceCap(32);
                                                boolean allowed = OblafenController.getInstance().isOblafenOptionsOff()
                                                        || (hasFileTransferCap && info.hasServiceCap(32));

                                                accept = allowed;

                                            }
                                            else if (cap == 8192)
                                            {
                                                OblafenController.getInstance().isOblafenOptionsOff();
                                                boolean videoCallEnabled = TimeFormatter.isVideoCallEnabled();
                                                boolean hasVideoCallCap = OblafenController.getInstance().hasServiceCap(8192);
                                                // Video call needs the feature switch, the own cap
                                                // 8192 and the remote cap 8192 together.
                                                accept = videoCallEnabled && hasVideoCallCap && info.hasServiceCap(cap);
                                            }
                                            else
                                            {
                                                // Only 64, 32 and 8192 are handled; any other value
                                                // throws out of the method, and the finally block
                                                // still closes the cursor.
                                                throw new IllegalArgumentException("not acceptable cap!");
                                            }

                                            if (accept)
                                            {
                                                // deletedContacts holds Long ids; the long raw
                                                // contact id autoboxes to Long, so contains compares
                                                // values.
                                                boolean isDeletedContact = deletedContacts.contains(rawContactId);

                                                Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap ---- cid=", cid,
                                                        " rawContactId, ", rawContactId, ", uri=", remoteUriWithCountryCode, ", isDeletedContact=",
                                                        isDeletedContact);

                                                if (!isDeletedContact)
                                                {
                                                    // Each accepted cap gets its own URI object carrying
                                                    // the uid and the cached caps.
                                                    oblafen.Uri serviceUri = new oblafen.Uri(remoteUriWithCountryCode, rawNumber);
                                                    serviceUri.buddyUID = buddyUID;
                                                    serviceUri.serviceCaps = info.serviceCaps;

                                                    boolean cidIsInAlreadyHasList = alreadyHasList.containsKey(cid);
                                                    Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap ---- is alreadyHasList ", cidIsInAlreadyHasList);
                                                    // The first accepted number of a contact creates its
                                                    // entry; later ones fetch the entry through its
                                                    // stored index in result.
                                                    if (!(cidIsInAlreadyHasList))
                                                    {
                                                        currentdataEntry = new ContactDataEntry();
                                                        currentdataEntry.contactId = cid;
                                                        currentdataEntry.lookupKey = lookupKey;
                                                        currentdataEntry.rawContactId = rawContactId;
                                                        Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap ---- not in alreadyHasList add cid", cid,
                                                                " rawId: ", rawContactId);

                                                    }
                                                    else
                                                    {
                                                        int position = (int) alreadyHasList.get(cid);
                                                        Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap ---- is in alreadyHasList add cid",
                                                                cid, " postion index: ", position);
                                                        currentdataEntry = (ContactDataEntry) result.get(position);

                                                        Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap ---- is in alreadyHasList retrive: cid: ",
                                                                currentdataEntry.contactId, " rawId: ", currentdataEntry.rawContactId);
                                                    }

                                                    // The mime comes from the cap, so one number
                                                    // accepted for chat and video call yields two nodes
                                                    // with the same URI.
                                                    BeamPayload dataNode = new BeamPayload(serviceUri, ServiceMimeTypes.getMimeForServiceCap(cap), rawNumber);
                                                    boolean addResult = currentdataEntry.addDataNode(dataNode);

                                                    // A new entry joins result only if its first node
                                                    // was accepted. If addDataNode refuses, the entry is
                                                    // dropped and a later row of the contact starts a
                                                    // fresh one.
                                                    if (addResult && !cidIsInAlreadyHasList)
                                                    {
                                                        Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap: entry.uriList size=",
                                                                currentdataEntry.getDataNodes().size(), " phoneNumber: ", serviceUri);
                                                        result.add(currentdataEntry);
                                                        // Records the entry's position so later rows of this
                                                        // contact reuse it.
                                                        alreadyHasList.put(currentdataEntry.contactId, result.indexOf(currentdataEntry));
                                                    }

                                                    excludeList.add(remoteUriWithCountryCode);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // contact without matching capabilities
                                if (contactCapsMap.containsKey(cid))
                                {
                                    // ORing 0 keeps caps already recorded for the contact, so a
                                    // contact with one capable and one plain number keeps the
                                    // capable number's caps in either row order.
                                    contactCapsMap.put(cid, ((int) contactCapsMap.get(cid)) | 0);
                                }
                                else
                                {
                                    // A contact with no reported uid is still recorded, with caps
                                    // 0.
                                    contactCapsMap.put(cid, 0);
                                }
                            }
                        }

                    }
                    while (phoneCursor.moveToNext());
                }
            }
            finally
            {
                phoneCursor.close();
            }

            Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap: uidfound=", foundNoOfContacts);
            // True when 32 is among the requested caps.
            boolean isFTAllowed = false;
            for (int cap : caps)
            {
                isFTAllowed |= (cap == 32);
            }
            Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap: isFTAllowed=", isFTAllowed);

            // File-transfer rules run over every entry only when file transfer was requested.
            if (isFTAllowed)
            {
                for (ContactDataEntry contact : (List<ContactDataEntry>) result)
                {
                    contact.applyFileTransferRules();
                }
            }

            // Every entry is finished after all rows are read and after the file-transfer rules.
            for (ContactDataEntry contact : (List<ContactDataEntry>) result)
            {
                contact.finishDataNodes();
            }

            long duration = System.currentTimeMillis() - startTime;

            Log.logDebug("BeamSyncBuddyManager: getContactsWithFilterCap: count=", ccount, ", found=", result.size(), ", PERF duration=", duration);

            // The map holds every contact id seen, including those recorded with 0, but not
            // contacts whose numbers all lacked a cached entry.
            AddressbookUtil.updateContactCaps(UIController.getAppContext(), contactCapsMap);

        }
        else
        {
            // A null cursor gives an empty list, and no caps are passed on.
            result = new ArrayList(0);
        }
        return result;
    }

    /**
     * Maps contact id to RawContactRef for the account's raw contacts that are neither flagged
     * deleted nor listed in deletedContact. When two raw contacts of the account share a contact
     * id, the later row replaces the earlier.
     */
    public static HashMap getDBRawContacts(ContentResolver cr, Account account, List deletedContact)
    {
        HashMap rawContact = new HashMap(20);

        Uri uri = RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name).appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type).build();

        // The flag is compared with a bound "1", so only rows flagged 1 are left out.
        String where = RawContacts.DELETED + "!=?";
        Cursor raw = cr.query(uri, new String[]
        { RawContacts._ID, RawContacts.CONTACT_ID }, where, new String[]
        { String.valueOf(1) }, null);

        // A null cursor returns an empty map; exceptions while reading are printed, and the map
        // keeps what was read so far.
        if (null != raw)
        {
            try
            {
                if (raw.moveToFirst())
                {
                    do
                    {
                        // Columns come in projection order: raw contact _ID, then CONTACT_ID.
                        long rawContactId = raw.getLong(0);
                        long cid = raw.getLong(1);

                        Log.logDebug("BeamSyncAdapterImp start move to next:  cid: ", raw.getLong(0));

                        // The raw id autoboxes to Long to match the Long elements of the list.
                        if (deletedContact.contains(rawContactId) == false)
                        {
                            // Keyed by contact id so createOrDeleteEntries can match entries by
                            // ContactDataEntry.contactId.
                            rawContact.put(cid, new RawContactRef(cid, rawContactId));
                        }

                    }
                    while (raw.moveToNext());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                raw.close();
            }
        }

        return rawContact;
    }

    /**
     * Groups the stored service rows of the five custom mimes by contact id into
     * RemoteServiceRegistry objects of URI and mime pairs. Rows of raw contacts in deletedContacts
     * are skipped. No account filter is applied.
     */
    public static HashMap getDBContactData(ContentResolver cr, List deletedContacts)
    {
        HashMap dataEntry = new HashMap();

        // The array doubles as the selection arguments, one per placeholder in the selection
        // below.
        String[] mimeTypes = new String[]
        { MIME_CHAT, MIME_FILETRANSFER, MIME_DISABLEFILETRANSFER, MIME_CONTACT_CARD, MIME_VIDEO_CALL };
        String[] extras = new String[]
        { Data._ID, Data.MIMETYPE, Data.DATA1, Data.RAW_CONTACT_ID, Data.CONTACT_ID };

        // Five placeholders, filled in array order.
        String selection = Data.MIMETYPE + "=? or " + Data.MIMETYPE + "=? or " + Data.MIMETYPE + "=? or " + Data.MIMETYPE + "=? or " + Data.MIMETYPE + "=?";
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, extras, selection, mimeTypes, null);
        if (null != cursor)
        {
            try
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    do
                    {

                        String remoteUri = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                        String mime = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
                        long rawContactId = cursor.getLong(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                        long cid = cursor.getLong(cursor.getColumnIndex(Data.CONTACT_ID));

                        // The raw id autoboxes to Long for the list lookup.
                        if (deletedContacts.contains(rawContactId) == false)
                        {
                            RemoteServiceRegistry data = null;
                            if (dataEntry.containsKey(cid))
                            {
                                data = (RemoteServiceRegistry) dataEntry.get(cid);
                            }
                            else
                            {
                                data = new RemoteServiceRegistry();
                                dataEntry.put(cid, data);
                            }

                            // Set from every row, so when rows of several raw contacts share one
                            // contact id, the last row read decides the stored raw contact id.
                            data.rawContactId = rawContactId;
                            data.contactId = cid;
                            // Adds the URI from DATA1 with its mime to the registry of this
                            // contact.
                            data.addService(remoteUri, mime);

                            Log.logDebug("BeamSyncAdapterImp getDBContactData : node: mime type: ", mime, " uri: ", remoteUri, " id: ", rawContactId);

                        }
                        else
                        {
                            Log.logDebug("BeamSyncAdapterImp getDBContactData : in deleted list node: mime type: ", mime, " uri: ", remoteUri,
                                    " id: ", rawContactId);

                        }

                    }
                    while (cursor.moveToNext());
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                cursor.close();
            }

        }
        Log.logDebug("BeamSyncAdapterImp getDBContactData : ", dataEntry.size());

        return dataEntry;
    }
}
