package com.meldevo.mms;

import android.content.Context;
import android.content.res.Configuration;

import com.meldevo.service.mms.MmsCaches;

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

    /** On low memory: drops every cached message, thread and snippet; they are read again. */
    public void trimMemory() {
        messageStore.clear();
        MmsCaches.getMessageCache().clear();
        MmsCaches.getThreadCache().clear();
        MmsCaches.getConversationCache().clear();
        MmsCaches.getSnippetCache().clear();
        MmsCaches.getUnreadCountCache().clear();
        MmsCaches.getContentCache().clear();
    }

    /** Recipient names and snippets are shown in the new configuration's language: read them again. */
    public void onConfigurationChanged(Configuration newConfig) {
        MmsCaches.getConversationCache().clear();
        MmsCaches.getSnippetCache().clear();
    }

    /** When the app ends: drops the caches and this instance. */
    public void release() {
        trimMemory();
        synchronized (MmsManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
