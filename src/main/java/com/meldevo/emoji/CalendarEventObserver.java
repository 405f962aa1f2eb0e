package com.meldevo.emoji;

/**
 * Told when a busy calendar event begins (true) or the last one ends (false).
 */
public interface CalendarEventObserver {
    void onEventOngoing(boolean ongoing);
}
