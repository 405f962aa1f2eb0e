package com.meldevo.utils;

import java.util.Timer;

/**
 * Timer that runs TimerTasks on a background daemon thread. The shared instance serves the whole
 * app; a caller that needs to cancel all of its own tasks at once creates its own.
 */
public class TaskScheduler extends Timer {

    private static TaskScheduler instance;

    public TaskScheduler() {
        super("TaskScheduler", true);
    }

    /**
     * Returns the shared scheduler, created on first use.
     */
    public static synchronized TaskScheduler getInstance() {
        if (instance == null)
            instance = new TaskScheduler();
        return instance;
    }

    /**
     * Same shared scheduler as {@link #getInstance()}.
     */
    public static TaskScheduler getTimer() {
        return getInstance();
    }

    /**
     * Same shared scheduler as {@link #getInstance()}.
     */
    public static TaskScheduler getShared() {
        return getInstance();
    }
}
