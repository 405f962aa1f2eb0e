package com.meldevo.emoji;

/**
 * One calendar event instance as read by CalendarHelper; start and end are in milliseconds.
 */
public class CalendarEvent {
    public int id;
    public String title;
    public String description;
    public long start;
    public long end;
    public String location;
    public String timezone;
    public int availability;
}
