package com.meldevo.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

/**
 * Reads, writes and converts vCards: from text, from .vcf files and from a contact of the
 * address book, and back into the address book.
 */
public class VCardUtils {

    private static final String FIELD_FN = "FN";
    private static final String FIELD_N = "N";
    private static final String FIELD_TEL = "TEL";
    private static final String FIELD_EMAIL = "EMAIL";
    private static final String FIELD_PHOTO = "PHOTO";

    private VCardUtils() {
    }

    /**
     * Parses vCard text; null text gives null.
     */
    public static VCard parse(String text) {
        return VCard.parse(text);
    }

    /**
     * Parses the .vcf file at the path. A file that can't be read gives null.
     */
    public static VCard parseVCardFile(String path) {
        if (path == null) return null;
        try {
            return VCard.parse(readFile(new File(path)));
        } catch (IOException e) {
            Log.logException(e, "VCardUtils: parseVCardFile: ", path);
            return null;
        }
    }

    /**
     * Same as {@link #parseVCardFile(String)}.
     */
    public static VCard loadVCard(String path) {
        return parseVCardFile(path);
    }

    /**
     * Same as {@link #parseVCardFile(String)}.
     */
    public static VCard loadCards(String path) {
        return parseVCardFile(path);
    }

    /**
     * Same as {@link #parseVCardFile(String)}.
     */
    public static VCard parseVCard(String path) {
        return parseVCardFile(path);
    }

    /**
     * Writes the card as vCard text to the path, replacing what was there.
     */
    public static void saveVCard(Context context, VCard card, String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(card.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.logException(e, "VCardUtils: saveVCard: ", path);
        }
    }

    /**
     * Reads the whole content at the uri as text, or null when it can't be opened.
     */
    public static String readVCard(Context context, android.net.Uri uri) {
        InputStream in = null;
        try {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            if (in == null) return null;
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            Log.logException(e, "VCardUtils: readVCard: ", String.valueOf(uri));
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Builds a card from the address book contact: its name, phone numbers, e-mail addresses and
     * photo. A contact with no data rows gives null.
     */
    public static VCard getContactVCard(ContentResolver resolver, long contactId) {
        Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA2, ContactsContract.Data.DATA15},
                ContactsContract.Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (c == null) return null;
        VCard card = new VCard();
        boolean any = false;
        try {
            while (c.moveToNext()) {
                String mime = c.getString(0);
                any = true;
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    String name = c.getString(1);
                    if (!TextUtils.isEmpty(name)) {
                        card.setValue(FIELD_FN, name);
                        card.setValue(FIELD_N, name);
                    }
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    addTyped(card, FIELD_TEL, c.getString(1), phoneTypeToTel(c.isNull(2) ? 0 : c.getInt(2)));
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    addTyped(card, FIELD_EMAIL, c.getString(1), VCardField.TelType.EMAIL_FIELD);
                } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
                    byte[] photo = c.getBlob(3);
                    if (photo != null && photo.length > 0) {
                        card.setValue(FIELD_PHOTO, Base64.encodeToString(photo, Base64.NO_WRAP));
                    }
                }
            }
        } finally {
            c.close();
        }
        return any ? card : null;
    }

    /**
     * Same as {@link #getContactVCard(ContentResolver, long)}.
     */
    public static VCard loadVCard(ContentResolver resolver, long contactId) {
        return getContactVCard(resolver, contactId);
    }

    /**
     * Adds the card's phone numbers and e-mail addresses that the contact does not have yet to
     * the contact's first raw contact.
     */
    public static void saveVCardToContact(ContentResolver resolver, long contactId, VCard card) {
        long rawContactId = -1;
        Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) rawContactId = c.getLong(0);
            } finally {
                c.close();
            }
        }
        if (rawContactId < 0) {
            Log.log("VCardUtils: saveVCardToContact: no raw contact for ", contactId);
            return;
        }
        VCard existing = getContactVCard(resolver, contactId);
        for (Iterator i = card.getEntries().iterator(); i.hasNext(); ) {
            VCardField field = (VCardField) i.next();
            if (TextUtils.isEmpty(field.value)) continue;
            if (existing != null && hasValue(existing, field.name, field.value)) continue;
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            if (FIELD_TEL.equals(field.name)) {
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, field.value);
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, telToPhoneType(field.type));
            } else if (FIELD_EMAIL.equals(field.name)) {
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, field.value);
                values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            } else {
                continue;
            }
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /**
     * The card's photo, or null when it has none or it doesn't decode.
     */
    public static Bitmap getPhoto(VCard card) {
        if (card == null) return null;
        String value = card.getValue(FIELD_PHOTO);
        if (TextUtils.isEmpty(value)) return null;
        try {
            byte[] bytes = Base64.decode(value.replaceAll("\\s", ""), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.logException(e, "VCardUtils: getPhoto: bad base64");
            return null;
        }
    }

    /**
     * Same as {@link #getPhoto(VCard)}.
     */
    public static Bitmap getAvatarBitmap(VCard card) {
        return getPhoto(card);
    }

    private static boolean hasValue(VCard card, String name, String value) {
        for (Iterator i = card.getEntries().iterator(); i.hasNext(); ) {
            VCardField f = (VCardField) i.next();
            if (name.equals(f.name) && value.equals(f.value)) return true;
        }
        return false;
    }

    private static void addTyped(VCard card, String name, String value, int type) {
        if (TextUtils.isEmpty(value)) return;
        VCardField field = new VCardField();
        field.name = name;
        field.setValue(value);
        field.type = type;
        card.addEntry(field);
    }

    private static int phoneTypeToTel(int phoneType) {
        switch (phoneType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return VCardField.TelType.HOME;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return VCardField.TelType.WORK;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return VCardField.TelType.CELL;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                return VCardField.TelType.HOME_FAX;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                return VCardField.TelType.WORK_FAX;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                return VCardField.TelType.PAGER;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                return VCardField.TelType.CAR;
            default:
                return VCardField.TelType.UNDEFINED;
        }
    }

    private static int telToPhoneType(int telType) {
        if ((telType & VCardField.TelType.HOME_FAX) != 0) return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
        if ((telType & VCardField.TelType.WORK_FAX) != 0) return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        if ((telType & (VCardField.TelType.CELL | VCardField.TelType.WORK_CELL)) != 0) return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        if ((telType & VCardField.TelType.HOME) != 0) return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        if ((telType & (VCardField.TelType.WORK | VCardField.TelType.COMPANY_MAIN)) != 0) return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        if ((telType & (VCardField.TelType.PAGER | VCardField.TelType.WORK_PAGER)) != 0) return ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
        if ((telType & VCardField.TelType.CAR) != 0) return ContactsContract.CommonDataKinds.Phone.TYPE_CAR;
        return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            close(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
