/*
 * Content observer that asks the chat history screen to reload on each change, passing 1000 to
 * triggerReload.
 */
package com.meldevo.beam;

import android.database.ContentObserver;
import android.os.Handler;

import com.meldevo.utils.Log;

class MmsObserver extends ContentObserver {
    final ChatHistoryFragment screen;

    public MmsObserver(ChatHistoryFragment screen, Handler handler) {
        super(handler);
        this.screen = screen;
        Log.logDebug("ChatHistoryScreen", " Create MmsObserver");
    }

    @Override
    public void onChange(boolean selfChange) {
        try {
            Log.logDebug("ChatHistoryScreen", ": MmsObserver: onChange: selfChange=", Boolean.valueOf(selfChange), ": triggerReload(1000)");
            screen.triggerReload(1000);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
