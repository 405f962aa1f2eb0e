// Stand-in for the device's address book, Android's contacts provider (authority
// com.android.contacts), which Robolectric does not have. A small SQLite store with the tables
// and columns of ContactsContract that the app reads and writes: raw contacts, their contacts
// (with lookup key, display name, starred, has_phone_number), data rows (names, phone numbers,
// SIP addresses, e-mails, group memberships), groups, and phone number lookup. A test or the
// start command registers it with Robolectric.setupContentProvider(AddressBookProvider.class,
// ContactsContract.AUTHORITY).
package com.meldevo.standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.util.List;

public class AddressBookProvider extends ContentProvider {

    private static final String A = ContactsContract.AUTHORITY;
    private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_LOOKUP = 3, CONTACT_LOOKUP_ID = 4,
            RAW_CONTACTS = 5, RAW_CONTACT_ID = 6, DATA = 7, DATA_ID = 8, PHONES = 9,
            PHONE_LOOKUP = 10, GROUPS = 11, GROUP_ID = 12, GROUPS_SUMMARY = 13;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(A, "contacts", CONTACTS);
        MATCHER.addURI(A, "contacts/#", CONTACT_ID);
        MATCHER.addURI(A, "contacts/lookup/*", CONTACT_LOOKUP);
        MATCHER.addURI(A, "contacts/lookup/*/#", CONTACT_LOOKUP_ID);
        MATCHER.addURI(A, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(A, "raw_contacts/#", RAW_CONTACT_ID);
        MATCHER.addURI(A, "data", DATA);
        MATCHER.addURI(A, "data/#", DATA_ID);
        MATCHER.addURI(A, "data/phones", PHONES);
        MATCHER.addURI(A, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(A, "groups", GROUPS);
        MATCHER.addURI(A, "groups/#", GROUP_ID);
        MATCHER.addURI(A, "groups_summary", GROUPS_SUMMARY);
    }

    /** The data rows with the columns of their contact, as ContactsContract.Data shows them. */
    private static final String DATA_VIEW = "(SELECT data.*, raw_contacts.contact_id AS contact_id,"
            + " contacts.lookup AS lookup, contacts.display_name AS display_name,"
            + " contacts.starred AS starred, contacts.photo_id AS photo_id,"
            + " contacts.in_visible_group AS in_visible_group,"
            + " contacts.has_phone_number AS has_phone_number"
            + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
            + " JOIN contacts ON raw_contacts.contact_id = contacts._id WHERE raw_contacts.deleted = 0)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
                        + " display_name TEXT, starred INTEGER DEFAULT 0, photo_id INTEGER,"
                        + " has_phone_number INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1,"
                        + " times_contacted INTEGER DEFAULT 0, custom_ringtone TEXT,"
                        + " send_to_voicemail INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, account_name TEXT, account_type TEXT, sourceid TEXT,"
                        + " deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, sync1 TEXT, sync2 TEXT,"
                        + " sync3 TEXT, sync4 TEXT, dirty INTEGER DEFAULT 0, version INTEGER DEFAULT 1,"
                        + " aggregation_mode INTEGER DEFAULT 0)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
                        + " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
                for (int i = 1; i <= 15; i++) {
                    data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
                }
                data.append(", data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
                db.execSQL(data.toString());
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " notes TEXT, group_visible INTEGER DEFAULT 1, account_name TEXT, account_type TEXT,"
                        + " sourceid TEXT, deleted INTEGER DEFAULT 0, should_sync INTEGER DEFAULT 1,"
                        + " system_id TEXT, dirty INTEGER DEFAULT 0, version INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS: return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT_ID: case CONTACT_LOOKUP: case CONTACT_LOOKUP_ID: return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case PHONES: return Phone.CONTENT_TYPE;
            case DATA_ID: {
                // a data row is of its own kind, as on the device
                Cursor c = helper.getReadableDatabase().rawQuery("SELECT mimetype FROM data WHERE _id = ?",
                        new String[] { String.valueOf(ContentUris.parseId(uri)) });
                try {
                    return c.moveToFirst() ? c.getString(0) : null;
                } finally {
                    c.close();
                }
            }
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<String> segments = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                qb.setTables("contacts");
                break;
            case CONTACT_ID:
                qb.setTables("contacts");
                qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case CONTACT_LOOKUP:
                qb.setTables("contacts");
                qb.appendWhere("lookup = ");
                qb.appendWhereEscapeString(segments.get(2));
                break;
            case CONTACT_LOOKUP_ID:
                // the key finds the contact even when its id changed
                qb.setTables("contacts");
                qb.appendWhere("lookup = ");
                qb.appendWhereEscapeString(segments.get(2));
                break;
            case RAW_CONTACTS: {
                qb.setTables("raw_contacts");
                // the raw contacts of one account, when the uri names it
                String accountType = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE);
                String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
                if (accountType != null) {
                    qb.appendWhere("account_type = ");
                    qb.appendWhereEscapeString(accountType);
                    if (accountName != null) {
                        qb.appendWhere(" AND account_name = ");
                        qb.appendWhereEscapeString(accountName);
                    }
                }
                break;
            }
            case RAW_CONTACT_ID:
                qb.setTables("raw_contacts");
                qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case DATA:
                qb.setTables(DATA_VIEW);
                break;
            case DATA_ID:
                qb.setTables(DATA_VIEW);
                qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case PHONES:
                qb.setTables(DATA_VIEW);
                qb.appendWhere("mimetype = ");
                qb.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
                break;
            case PHONE_LOOKUP: {
                // contacts having a number equal to the given one (compared as
                // PhoneNumberUtils.compare does); the ids of matching contacts
                String number = segments.get(1);
                StringBuilder ids = new StringBuilder();
                Cursor phones = helper.getReadableDatabase().rawQuery("SELECT contact_id, data1 FROM "
                        + DATA_VIEW + " WHERE mimetype = ?", new String[] { Phone.CONTENT_ITEM_TYPE });
                try {
                    while (phones.moveToNext()) {
                        if (PhoneNumberUtils.compare(number, phones.getString(1))) {
                            ids.append(ids.length() == 0 ? "" : ",").append(phones.getLong(0));
                        }
                    }
                } finally {
                    phones.close();
                }
                qb.setTables("contacts");
                qb.appendWhere("_id IN (" + ids + ")");
                break;
            }
            case GROUPS:
                qb.setTables("groups");
                break;
            case GROUP_ID:
                qb.setTables("groups");
                qb.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case GROUPS_SUMMARY:
                qb.setTables("(SELECT groups.*, (SELECT COUNT(DISTINCT raw_contacts.contact_id) FROM data"
                        + " JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
                        + " WHERE data.mimetype = '" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                        + "' AND data.data1 = groups._id AND raw_contacts.deleted = 0) AS summ_count FROM groups)");
                break;
            default:
                return null;
        }
        Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                // each raw contact gets a contact of its own
                ContentValues contact = new ContentValues();
                if (v.containsKey("starred")) {
                    contact.put("starred", v.getAsInteger("starred"));
                }
                long contactId = db.insert("contacts", "display_name", contact);
                ContentValues key = new ContentValues();
                key.put("lookup", "0r" + contactId);
                db.update("contacts", key, "_id = " + contactId, null);
                v.put("contact_id", contactId);
                id = db.insert("raw_contacts", "account_name", v);
                break;
            }
            case DATA:
                id = db.insert("data", "data1", v);
                updateContactOf(db, v.getAsLong("raw_contact_id"));
                break;
            case GROUPS:
                id = db.insert("groups", "title", v);
                break;
            default:
                return null;
        }
        notifyChange(uri);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                count = db.update("contacts", values, selection, selectionArgs);
                break;
            case CONTACT_ID:
                count = db.update("contacts", values, where("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case CONTACT_LOOKUP: case CONTACT_LOOKUP_ID:
                count = db.update("contacts", values, where("lookup = '" + uri.getPathSegments().get(2).replace("'", "''") + "'", selection), selectionArgs);
                break;
            case RAW_CONTACTS:
                count = db.update("raw_contacts", values, selection, selectionArgs);
                break;
            case RAW_CONTACT_ID:
                count = db.update("raw_contacts", values, where("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case DATA: case DATA_ID: {
                String w = MATCHER.match(uri) == DATA_ID ? where("_id = " + ContentUris.parseId(uri), selection) : selection;
                count = db.update("data", values, w, selectionArgs);
                Cursor raws = db.query("data", new String[] { "raw_contact_id" }, w, selectionArgs, null, null, null);
                try {
                    while (raws.moveToNext()) {
                        updateContactOf(db, raws.getLong(0));
                    }
                } finally {
                    raws.close();
                }
                break;
            }
            case GROUPS:
                count = db.update("groups", values, selection, selectionArgs);
                break;
            case GROUP_ID:
                count = db.update("groups", values, where("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            default:
                return 0;
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                count = deleteRawContacts(db, selection, selectionArgs);
                break;
            case RAW_CONTACT_ID:
                count = deleteRawContacts(db, where("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case CONTACT_ID:
                count = deleteRawContacts(db, where("contact_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case DATA: case DATA_ID: {
                String w = MATCHER.match(uri) == DATA_ID ? where("_id = " + ContentUris.parseId(uri), selection) : selection;
                Cursor raws = db.query("data", new String[] { "raw_contact_id" }, w, selectionArgs, null, null, null);
                count = db.delete("data", w, selectionArgs);
                try {
                    while (raws.moveToNext()) {
                        updateContactOf(db, raws.getLong(0));
                    }
                } finally {
                    raws.close();
                }
                break;
            }
            case GROUPS:
                count = db.delete("groups", selection, selectionArgs);
                break;
            case GROUP_ID:
                count = db.delete("groups", where("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            default:
                return 0;
        }
        notifyChange(uri);
        return count;
    }

    private int deleteRawContacts(SQLiteDatabase db, String selection, String[] selectionArgs) {
        Cursor raws = db.query("raw_contacts", new String[] { "_id", "contact_id" }, selection, selectionArgs, null, null, null);
        int count = 0;
        try {
            while (raws.moveToNext()) {
                String[] id = { String.valueOf(raws.getLong(0)) };
                db.delete("data", "raw_contact_id = ?", id);
                count += db.delete("raw_contacts", "_id = ?", id);
                db.delete("contacts", "_id = ? AND NOT EXISTS (SELECT 1 FROM raw_contacts WHERE contact_id = contacts._id)",
                        new String[] { String.valueOf(raws.getLong(1)) });
            }
        } finally {
            raws.close();
        }
        return count;
    }

    /** Takes the display name and has_phone_number of a contact from its data rows. */
    private void updateContactOf(SQLiteDatabase db, Long rawContactId) {
        if (rawContactId == null) {
            return;
        }
        Cursor raw = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?", new String[] { String.valueOf(rawContactId) });
        long contactId;
        try {
            if (!raw.moveToFirst()) {
                return;
            }
            contactId = raw.getLong(0);
        } finally {
            raw.close();
        }
        String[] args = { String.valueOf(contactId) };
        String rows = "FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id WHERE raw_contacts.contact_id = ? AND mimetype = ";
        String name = null;
        Cursor n = db.rawQuery("SELECT data1 " + rows + "'" + StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1", args);
        try {
            if (n.moveToFirst()) {
                name = n.getString(0);
            }
        } finally {
            n.close();
        }
        if (name == null) {
            Cursor p = db.rawQuery("SELECT data1 " + rows + "'" + Phone.CONTENT_ITEM_TYPE + "' LIMIT 1", args);
            try {
                if (p.moveToFirst()) {
                    name = p.getString(0);
                }
            } finally {
                p.close();
            }
        }
        Cursor count = db.rawQuery("SELECT COUNT(*) " + rows + "'" + Phone.CONTENT_ITEM_TYPE + "'", args);
        int phones;
        try {
            count.moveToFirst();
            phones = count.getInt(0);
        } finally {
            count.close();
        }
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("has_phone_number", phones > 0 ? 1 : 0);
        db.update("contacts", contact, "_id = ?", args);
    }

    private static String where(String own, String selection) {
        return selection == null || selection.length() == 0 ? own : own + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
