/*
 * Keeps an integer "has_rcs" column on platform contacts in step with capability values. Reads go
 * to the contacts table, and writes go through a separate contacts_update_cap URI. Both update
 * paths first check that the column exists and that native integration is switched on in system
 * settings, and they do nothing otherwise. updateContactCaps takes a ready map of contact id to
 * caps and applies only the changed values in one batch. updateContactRcsCaps starts from one
 * remote uri, resolves a phone number, finds the contact, ORs the caps of all its numbers, and
 * writes the result when it differs. Both public update methods catch and print any Throwable
 * instead of rethrowing it.
 */
package com.meldevo.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddressbookUtil
{
    /**
     * Caps provider queried two ways: with selection "uri=?" for its "phonenum" column, and with a
     * phone number appended as a path segment for rows holding a "caps" column.
     */
    public static final Uri capsUri       = Uri.parse("content://com.meldevo.beam2.provider.capsprovider/caps");
    /**
     * Every has_rcs write targets this URI with an _ID selection, not
     * ContactsContract.Contacts.CONTENT_URI, which is only read.
     */
    private static final Uri contactsUpdateCapUri = Uri.parse("content://com.android.contacts/contacts_update_cap");

    /**
     * Gives the resource flag only on KitKat or later; older API levels, or any error while
     * reading the resource, give false.
     */
    public static boolean isDefaultSmsAppEnabled(Context context) {
        boolean isEnabled = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isEnabled = context.getResources().getBoolean(R.bool.default_sms_app_enabled);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.logDebug("AddressbookUtil: isDefaultSmsAppEnabled: isEnabled=", isEnabled);
        return isEnabled;
    }

    /**
     * A null context gives false without reading settings.
     */
    public static boolean isSmsPlusNativeIntegrationEnabled(Context context) {
        boolean isNativeIntegrationSupported = false;
        if (context != null) {
            try {
                // Both conditions are needed: the setting must equal exactly 1, with a missing
                // setting read as 0 and so false, and the API level must be KitKat or later.
                isNativeIntegrationSupported = (Settings.System.getInt(context.getContentResolver(),
                            "sms_plus_native_integration", 0) == 1) &&
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
                if (!isNativeIntegrationSupported) {
                    android.util.Log.w("AddressbookUtil:", " warning ...  sms+ native integration are not supported");
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        Log.logDebug("AddressbookUtil:", "isSmsPlusNativeIntegrationEnabled: isNativeIntegrationSupported = ", isNativeIntegrationSupported);
        return isNativeIntegrationSupported;
    }

    /**
     * Expects Long contact ids as keys and Integer caps as values. Contacts whose stored has_rcs
     * already equals the map value get no operation, and the method reports nothing back.
     */
    public static void updateContactCaps(Context context, HashMap contactIds) {
        try {
            Log.logDebug("AddressbookUtil: updateContactCaps: contactIds = ", contactIds.size());
            boolean exists = checkIfColumnExist(context.getContentResolver());
            if (!exists) {
                Log.logDebug("AddressbookUtil: updateContactCaps: " + "return has_rcs column does not exist");
                return;
            }
            boolean smsPlusNativeIntEnabled = isSmsPlusNativeIntegrationEnabled(context);
            if (!smsPlusNativeIntEnabled) {
                Log.logDebug("AddressbookUtil: updateContactCaps: " + "return SmsPlusNativeIntegration is not enable");
                return;
            }
            if (contactIds == null || contactIds.size() == 0) {
                Log.logDebug("AddressbookUtil: updateContactCaps: " + "return contactIds empty");
                return;
            }
            StringBuilder selection = new StringBuilder();
            ArrayList<String> selectionArgs = new ArrayList<>();

            Set set = contactIds.keySet();
            int count = set.size();
            Iterator iterator = set.iterator();
            int index = 0;
            // Builds one "_id=?" term per key, joined by OR, with a bound argument for each. For
            // example, keys 5, 9 and 12 give three placeholders and the args "5", "9", "12"; OR is
            // skipped after the last key, where index equals count - 1.
            while (iterator.hasNext()) {
                // The cast needs Long keys; a key of another type throws, and the outer catch ends
                // the whole update.
                Long id = (Long)iterator.next();
                selectionArgs.add(String.valueOf(id));
                selection.append(ContactsContract.Contacts._ID + "=? ");
                if (index != count - 1) {
                    selection.append(" OR ");
                }
                index ++;
            }
            Log.logDebug("AddressbookUtil: updateContactCaps: selection = ",
                        selection.toString() , " args = ", TextUtils.join(", ", selectionArgs));
            // Column order matters: the loop below reads the id with getLong(0) and the caps with
            // getInt(1).
            String[] projection = new String[] {
                    ContactsContract.Contacts._ID, "has_rcs"
            };
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
                    selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);

            if (cursor == null) {
                Log.logDebug("AddressbookUtil: updateContactCaps: return cursor empty");
                return;
            }

            Log.logDebug("AddressbookUtil: updateContactCaps: cursor.getCount() = ", cursor.getCount());
            ArrayList<ContentProviderOperation> updateContactCapOperationList = new ArrayList<ContentProviderOperation>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        ContentProviderOperation cpo = null;
                        long cid = cursor.getLong(0);
                        int caps = cursor.getInt(1);
                        // cid is autoboxed to Long here, which is what lets it match the Long keys
                        // of the map.
                        int newCaps = (Integer) contactIds.get(cid);

                        Log.logDebug("AddressbookUtil: updateContactCaps: caps = ", caps, " newCaps = ", newCaps);

                        // Only changed rows become operations. A stored 0 with a new 4 yields one
                        // update setting has_rcs to 4 for that _id, while a stored 4 with a new 4
                        // yields none.
                        if (caps != newCaps) {
                            cpo = ContentProviderOperation.newUpdate(contactsUpdateCapUri)
                                    .withValue("has_rcs", newCaps)
                                    .withSelection(ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(cid)})
                                    .build();
                            updateContactCapOperationList.add(cpo);
                        }
                    } while (cursor.moveToNext());
                }
            }catch (Throwable e) {
                e.printStackTrace();

            } finally {
                cursor.close();
            }
            int updateOpSize = updateContactCapOperationList.size();
            Log.logDebug("AddressbookUtil: updateContactCaps: updateContactCapOperationList = ", updateOpSize);

            try {
                // All gathered operations go in one applyBatch under the contacts authority, even
                // when the list is empty; a failure is printed and swallowed.
                ContentProviderResult[] res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                        updateContactCapOperationList);
                for (ContentProviderResult result : res) {
                    Log.logDebug("AddressbookUtil: updateContactCaps result.uri = ", result.uri,
                            " result.count = ", result.count);
                }
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the number of rows the single update changed, and 0 on every early exit, on
     * unchanged caps, or on any error.
     */
    public static int updateContactRcsCaps(Context context, oblafen.Uri uri) {
        try {
            int rowsUpdated = 0;
            Log.logDebug("AddressbookUtil: updateContactRcsCaps: uri = ", uri);
            Cursor cursor;
            boolean exists = checkIfColumnExist(context.getContentResolver());
            if (!exists) {
                Log.logDebug("AddressbookUtil: updateContactRcsCaps: " + "return has_rcs column does not exist");
                return rowsUpdated;
            }
            boolean smsPlusNativeIntEnabled = isSmsPlusNativeIntegrationEnabled(context);
            if (!smsPlusNativeIntEnabled) {
                Log.logDebug("AddressbookUtil: updateContactCaps: " + "return SmsPlusNativeIntegration is not enable");
                return rowsUpdated;
            }

            // The number comes from the caps provider row for this uri, or else from the uri's
            // username.
            String phoneNumber = getNativePhoneNumber(context, uri);
            if (TextUtils.isEmpty(phoneNumber)) {
                Log.log("AddressbookUtil: updateContactRcsCaps: return phoneNumber is empty");
                return rowsUpdated;
            }

            // Encoding keeps characters such as '+' intact as one path segment of the PhoneLookup
            // filter URI.
            Uri addressUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));

            String projection[] = new String[]{ContactsContract.Contacts.LOOKUP_KEY};
            cursor = context.getContentResolver().query(addressUri, projection, null, null, null);

            if (cursor == null) {
                Log.log("AddressbookUtil: updateContactRcsCaps: return cursor is empty");
                return rowsUpdated;
            }

            String lookupKey = null;
            // When the number matches several contacts, only the first row's lookup key is used.
            if (cursor.moveToFirst()) {
                lookupKey = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }

            if (TextUtils.isEmpty(lookupKey)) {
                Log.log("AddressbookUtil: updateContactRcsCaps: return lookupKey is empty");
                return rowsUpdated;
            }

            // Turns the lookup key into the aggregate contact _id and its current has_rcs value,
            // read as columns 0 and 1.
            cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, "has_rcs"},
                    ContactsContract.Contacts.LOOKUP_KEY + "=?",
                    new String[]{lookupKey}, null);

            if (cursor == null) {
                Log.log("AddressbookUtil: updateContactRcsCaps: return cursor for contact is empty");
                return rowsUpdated;
            }
            // Both values stay 0 when no contact row comes back.
            long  contactId = 0;
            int oldCaps = 0;
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
                oldCaps = cursor.getInt(1);
            }
            if (cursor != null) {
                cursor.close();
            }
            List<String> phoneNumbers = ContactHelper.getPhoneNumbersForContact(context.getContentResolver(),
                    contactId);
            // newCaps is the bitwise OR over all the contact's numbers. Numbers with caps 1 and 4
            // give 5, and a number with no provider row adds 0.
            int newCaps = 0;
            Iterator iterator = phoneNumbers.iterator();
            while (iterator.hasNext()) {
                String number = (String)iterator.next();
                int capsNative = getContactCapabilities(context.getContentResolver(), number);
                newCaps = newCaps | capsNative;
            }
            // An unchanged value skips the write and returns 0.
            if (newCaps == oldCaps) {
                Log.log("AddressbookUtil: updateContactRcsCaps: return oldcaps = newCaps ");
                return rowsUpdated;
            }
            ContentValues values = new ContentValues();
            values.put("has_rcs", newCaps);
            rowsUpdated = context.getContentResolver().update(contactsUpdateCapUri, values,
                    ContactsContract.Contacts._ID + "=?",
                    new String[]{String.valueOf(contactId)});
            Log.log("AddressbookUtil: updateContactRcsCaps: contactId = ", contactId ,
                    " newCaps = ",  newCaps, " oldCaps = ",  oldCaps , " rowsUpdated = ", rowsUpdated);
            return rowsUpdated;
        }catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }
    /**
     * Reads "phonenum" from the first caps provider row whose "uri" column equals uri.getUri(),
     * and falls back to uri.getUsername() when that is null or empty. This method has no catch, so
     * query errors reach the caller's catch; finally still closes the cursor.
     */
    private static String getNativePhoneNumber(Context context, oblafen.Uri uri) {
        Cursor c = null;
        String phoneNativeFormat = null;
        try {
            c = context.getContentResolver().query(capsUri,
                    new String[]{"phonenum"},
                    "uri=?",
                    new String[]{uri.getUri()}, null);

            if (c != null && c.moveToFirst()) {
                phoneNativeFormat = c.getString(0);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        Log.log("AddressbookUtil getNativeFormatedPhoneNumber: phoneNativeFormat = ", phoneNativeFormat,
                " uri.getUsername() = " , uri.getUsername());
        if (TextUtils.isEmpty(phoneNativeFormat)) {
            phoneNativeFormat = uri.getUsername();
        }
        return phoneNativeFormat;
    }

    /**
     * Looks up caps by appending the number to capsUri as a path segment. It returns 0 when there
     * is no cursor, no rows, or any error.
     */
    private static int getContactCapabilities(final ContentResolver cr, final String number) {
        int cap = 0;
        try {
            final Uri contentUri
                = Uri.withAppendedPath(capsUri, number);
            Log.log("ContactHelper: getContactCapabilities: contentUri =", contentUri);
            final Cursor cursor = cr.query(contentUri, null, null, null, null);
            Log.log("ContactHelper: getContactCapabilities: cursor =", cursor);
            if (cursor != null) {
                try {
                    final int count = cursor.getCount();
                    Log.log("ContactHelper: getContactCapabilities: count =", count);
                    if (count > 0 && cursor.moveToFirst()) {
                        // the last row's caps wins
                        do {
                            cap = cursor.getInt(cursor.getColumnIndex("caps"));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // The reset keeps a value read from an earlier row from being returned after a later
            // failure.
            cap = 0;
        }
        return cap;
    }

    /**
     * Detects the column by querying all contact columns and scanning the names of the result.
     * Names are checked only after moveToFirst succeeds, so an empty contacts table reads as
     * false.
     */
    private static boolean checkIfColumnExist(ContentResolver contentResolver) {
        boolean result = false;
        Cursor c = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // The scan stops at the first match.
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        if ("has_rcs".equals(c.getColumnName(i))) {
                            result = true;
                            break;
                        }
                    }
                }
            }
            catch(Throwable e) {
                e.printStackTrace();
            }
            finally {
                c.close();
            }
        }
        Log.log("AddressbookUtil: checkIfColumnExist: result = ", result);
        return result;
    }


}
