package com.meldevo.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oblafen.OblafenClient;

/**
 * Caches the address list of every SMS/MMS thread of the device, so that a thread id is found
 * for a contact uri and the addresses for a thread id without a query each time. The cache is
 * filled on first use and rebuilt by init/reset; a thread missing from it is looked up again.
 */
public class SmsAddressCache {

    private static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations?simple=true");
    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");
    private static final Uri SMS_URI = Uri.parse("content://sms/");

    private static SmsAddressCache instance;

    /**
     * thread id to ThreadAddresses, guarded by this object's monitor.
     */
    private final Map threads = new HashMap();
    private boolean loaded;

    public static synchronized SmsAddressCache getInstance() {
        if (instance == null) {
            instance = new SmsAddressCache();
        }
        return instance;
    }

    /**
     * Reloads the cache from the provider.
     */
    public synchronized void init(ContentResolver resolver) {
        threads.clear();
        load(resolver);
        loaded = true;
    }

    /**
     * Drops what is cached and reloads it.
     */
    public void reset(OblafenClient oblafenClient, ContentResolver resolver) {
        init(resolver);
    }

    private synchronized void ensureLoaded(ContentResolver resolver) {
        if (!loaded) {
            init(resolver);
        }
    }

    /**
     * The addresses of the thread, or null when the thread is unknown.
     */
    public ThreadAddresses getThreadAddress(OblafenClient oblafenClient, ContentResolver resolver, String threadId) {
        if (TextUtils.isEmpty(threadId)) return null;
        ensureLoaded(resolver);
        synchronized (this) {
            ThreadAddresses t = (ThreadAddresses) threads.get(threadId);
            if (t == null) {
                // a thread created since the last load
                load(resolver);
                t = (ThreadAddresses) threads.get(threadId);
            }
            return t;
        }
    }

    /**
     * The id of the one-to-one thread whose address is the same user as the uri (a SIP or tel
     * uri, or a bare number), or null when there is none.
     */
    public String getThreadIdFromUri(OblafenClient oblafenClient, ContentResolver resolver, String uri) {
        if (TextUtils.isEmpty(uri)) return null;
        ensureLoaded(resolver);
        String number = new oblafen.Uri(uri).getUsername();
        synchronized (this) {
            String threadId = findThreadId(oblafenClient, uri, number);
            if (threadId == null) {
                // a thread created since the last load
                load(resolver);
                threadId = findThreadId(oblafenClient, uri, number);
            }
            return threadId;
        }
    }

    private String findThreadId(OblafenClient oblafenClient, String uri, String number) {
        for (Iterator i = threads.values().iterator(); i.hasNext(); ) {
            ThreadAddresses t = (ThreadAddresses) i.next();
            if (t.hasMultipleAddresses()) continue;
            String address = t.getFirstAddress();
            if (address == null) continue;
            if (matches(oblafenClient, uri, number, address)) {
                return t.getThreadId();
            }
        }
        return null;
    }

    /**
     * The thread id for the number, creating the thread when there is none; null on failure.
     */
    public String getOrCreateThreadId(Context context, String phoneNumber) {
        long threadId = SmsHelper.getOrCreateThreadId(context, phoneNumber);
        if (threadId < 0) return null;
        String id = String.valueOf(threadId);
        synchronized (this) {
            ThreadAddresses t = (ThreadAddresses) threads.get(id);
            if (t == null) {
                t = new ThreadAddresses(id);
                threads.put(id, t);
            }
            t.addAddress(phoneNumber);
        }
        return id;
    }

    private static boolean matches(OblafenClient oblafenClient, String uri, String number, String address) {
        if (number != null && oblafen.Uri.isSamePhoneNumber(number, address)) {
            return true;
        }
        if (oblafenClient != null) {
            String addressUri = oblafenClient.formatUriFromPhoneNumber(address);
            if (addressUri != null && oblafen.Uri.isSameUser(uri, addressUri)) {
                return true;
            }
        }
        return address.equals(number);
    }

    /**
     * Reads the thread list with its recipient ids, then the canonical addresses those ids name.
     * Where the device has no such tables, the threads are built from the SMS table instead.
     */
    private void load(ContentResolver resolver) {
        Map canonical = loadCanonicalAddresses(resolver);
        Cursor c = null;
        try {
            c = resolver.query(CONVERSATIONS_URI, new String[]{"_id", "recipient_ids"}, null, null, null);
        } catch (Exception e) {
            Log.logException(e, "SmsAddressCache: load: conversations");
        }
        if (c != null && canonical != null) {
            try {
                while (c.moveToNext()) {
                    String threadId = c.getString(0);
                    String recipientIds = c.getString(1);
                    ThreadAddresses t = new ThreadAddresses(threadId);
                    if (recipientIds != null) {
                        for (String id : recipientIds.trim().split(" ")) {
                            t.addAddress((String) canonical.get(id));
                        }
                    }
                    threads.put(threadId, t);
                }
            } finally {
                c.close();
            }
            return;
        }
        if (c != null) c.close();
        loadFromSms(resolver);
    }

    private static Map loadCanonicalAddresses(ContentResolver resolver) {
        Cursor c = null;
        try {
            c = resolver.query(CANONICAL_ADDRESSES_URI, new String[]{"_id", "address"}, null, null, null);
        } catch (Exception e) {
            Log.logException(e, "SmsAddressCache: load: canonical addresses");
        }
        if (c == null) return null;
        Map map = new HashMap();
        try {
            while (c.moveToNext()) {
                map.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return map;
    }

    private void loadFromSms(ContentResolver resolver) {
        Cursor c = null;
        try {
            c = resolver.query(SMS_URI, new String[]{"thread_id", "address"}, null, null, "date ASC");
        } catch (Exception e) {
            Log.logException(e, "SmsAddressCache: load: sms");
        }
        if (c == null) return;
        try {
            while (c.moveToNext()) {
                String threadId = c.getString(0);
                if (threadId == null) continue;
                ThreadAddresses t = (ThreadAddresses) threads.get(threadId);
                if (t == null) {
                    t = new ThreadAddresses(threadId);
                    threads.put(threadId, t);
                }
                t.addAddress(c.getString(1));
            }
        } finally {
            c.close();
        }
    }
}
