package com.meldevo.mms.data;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.mms.MmsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The recipients of one conversation, in order and without duplicates. The set of addresses
 * decides which thread the conversation is.
 */
public class ConversationIdResolver extends ArrayList<Recipient> {

    /**
     * Recipients for the given addresses; empty ones are skipped. With lookUpNames, names are
     * read from the address book.
     */
    public static ConversationIdResolver fromAddresses(Collection addresses, boolean lookUpNames) {
        ConversationIdResolver list = new ConversationIdResolver();
        Context context = lookUpNames && MmsManager.getInstance() != null ? MmsManager.getInstance().getContext() : null;
        if (addresses == null) {
            return list;
        }
        Iterator i = addresses.iterator();
        while (i.hasNext()) {
            String address = (String) i.next();
            if (TextUtils.isEmpty(address)) {
                continue;
            }
            Recipient r = Recipient.lookup(context, address);
            if (!list.contains(r)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The recipients of one address, or with split of a semicolon- or comma-separated list. */
    public static ConversationIdResolver fromAddress(String address, boolean lookUpNames, boolean split) {
        ArrayList<String> addresses = new ArrayList<String>();
        if (address != null) {
            if (split) {
                for (String part : address.split("\\s*[;,]\\s*")) {
                    addresses.add(part);
                }
            } else {
                addresses.add(address);
            }
        }
        return fromAddresses(addresses, lookUpNames);
    }

    public String[] getAddresses() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            result[i] = get(i).getAddress();
        }
        return result;
    }

    public String[] getNumbers() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            result[i] = get(i).getNumber();
        }
        return result;
    }

    /** The recipients' names, joined by the separator. */
    public String join(String separator) {
        StringBuilder names = new StringBuilder();
        for (Recipient r : this) {
            if (names.length() > 0) {
                names.append(separator);
            }
            names.append(r.getName());
        }
        return names.toString();
    }
}
