package com.oblafen.service.tasks;

/**
 * A step of the service that runs on its own thread until it ends or is cancelled.
 */
abstract class ServiceTask implements Runnable {

    /** Milliseconds between two looks at the client while waiting. */
    static final long POLL_INTERVAL = 100L;

    private volatile boolean cancelled;

    /** Stops the task; it reports nothing after this. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Sleeps one poll interval; false once the task is cancelled or interrupted. */
    boolean pause() {
        try {
            Thread.sleep(POLL_INTERVAL);
        }
        catch (InterruptedException e) {
            cancelled = true;
        }
        return !cancelled;
    }
}
