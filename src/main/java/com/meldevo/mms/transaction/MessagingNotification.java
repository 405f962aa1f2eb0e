package com.meldevo.mms.transaction;

/**
 * Keeps which SMS/MMS thread is on screen, so no notification is raised for it. -2 means none.
 */
public class MessagingNotification {
    public static final long THREAD_NONE = -2L;

    private static long activeThreadId = THREAD_NONE;

    public static synchronized void setActiveThread(long threadId) {
        activeThreadId = threadId;
    }

    public static synchronized long getActiveThread() {
        return activeThreadId;
    }

    public static synchronized boolean isActiveThread(long threadId) {
        return threadId == activeThreadId && threadId != THREAD_NONE;
    }
}
