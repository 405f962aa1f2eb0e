package com.meldevo.mms;

import android.content.Context;

/**
 * Holds the messaging parts made once for the process, such as the MMS message store.
 */
public class MmsManager {
    private static MmsManager instance;

    private final Context context;
    private final MessageStore messageStore;

    private MmsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.messageStore = new MessageStore(this.context);
    }

    public static synchronized MmsManager create(Context context) {
        if (instance == null) {
            instance = new MmsManager(context);
        }
        return instance;
    }

    /** Returns null before create. */
    public static MmsManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public MessageStore getMessageStore() {
        return messageStore;
    }
}
