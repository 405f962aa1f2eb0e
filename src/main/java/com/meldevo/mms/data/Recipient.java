package com.meldevo.mms.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

/**
 * One party of an SMS/MMS conversation: its address (a phone number or an e-mail address) and the
 * name of the matching address-book contact, if any.
 */
public class Recipient {
    private final String address;
    private String name;

    public Recipient(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** Looks the name up in the address book when a context is given. */
    static Recipient lookup(Context context, String address) {
        String name = null;
        if (context != null && address != null && address.length() > 0 && !address.contains("@")) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    name = c.getString(0);
                }
            } catch (RuntimeException e) {
                name = null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return new Recipient(address, name);
    }

    public String getAddress() {
        return address;
    }

    /** The address with separators removed when it is a phone number. */
    public String getNumber() {
        return address != null && !address.contains("@") ? PhoneNumberUtils.stripSeparators(address) : address;
    }

    /** The contact's name, or the address when no contact matches. */
    public String getName() {
        return name != null ? name : address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Recipient && address != null && address.equals(((Recipient) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public String toString() {
        return "Recipient[" + address + (name != null ? ", " + name : "") + "]";
    }
}
