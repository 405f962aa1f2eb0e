/*
 * Content observer that ChatLoader registers on the MMS/SMS conversations URI in its constructor
 * and unregisters in onStop; it holds the loader and its listener.
 */
package com.meldevo.beam.chat;

import android.database.ContentObserver;
import android.os.Handler;

import com.meldevo.utils.Log;

public class MmsObserver extends ContentObserver {

    private final ChatLoaderListener listener;
    final ChatLoader chatLoader;

    public MmsObserver(ChatLoader chatLoader, Handler handler, ChatLoaderListener listener) {
        super(handler);
        this.chatLoader = chatLoader;
        this.listener = listener;
        Log.info("ChatLoader", " Create MmsObserver");
    }

    @Override
    public void onChange(boolean selfChange) {
    }

    /**
     * Returning true means notifications that this observer itself originates are delivered as
     * well.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }
}
