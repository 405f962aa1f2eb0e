/*
 * Timer task that refills the chat history screen's conversation cache with the UIDs the buddy
 * list service reports for capability 2048, each stored as both key and value.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class UidCapsRefreshTask extends TimerTask {
    /**
     * Held weakly so the timer does not keep a discarded screen alive; once the screen is
     * collected, a run does nothing.
     */
    WeakReference screenRef;

    public UidCapsRefreshTask(ChatHistoryFragment screen) {
        this.screenRef = new WeakReference(screen);
    }

    @Override
    public void run() {
        try {
            ChatHistoryFragment screen = (ChatHistoryFragment) this.screenRef.get();
            if (screen != null) {
                // Cleared first, so the cache stays empty when offline or when the service returns
                // null.
                screen.conversationCache.clear();
                String[] conversations = null;
                if (OblafenController.isOnline()) {
                    conversations = OblafenController.getInstance().getBuddyListService().getUidsWithCaps(2048);
                }

                if (conversations != null) {
                    for (String uri : conversations)
                        screen.conversationCache.put(uri, uri);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
