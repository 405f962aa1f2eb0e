/*
 * Reads events from the Android calendar content provider and answers two questions: whether the
 * current time falls inside an event marked busy, and which event starts next. Both paths build a
 * selection on the start and end columns in epoch milliseconds and run it through queryEvents.
 * That method picks a column set by platform level, logs each row, fills CalendarEvent objects
 * through readEvent and closes the cursor in a finally block. When the availability column is
 * absent, readEvent reads every event as busy.
 */
package com.meldevo.emoji;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Helper to access Android calendar
 */
public class CalendarHelper {

    public static boolean enabled = false;

    /**
     * Events table of the calendar provider; every query in this class goes to it.
     */
    private static Uri eventsUri = Uri.parse("content://com.android.calendar/events");

    private static String idColumn = "_id";
    private static String titleColumn = "title";
    private static String descriptionColumn = "description";
    private static String startColumn = "dtstart";
    private static String endColumn = "dtend";
    private static String locationColumn = "eventLocation";
    private static String timezoneColumn = "eventTimezone";
    private static String availabilityColumn = "availability";

    /**
     * Availability codes compared with the column value; only the busy code is tested, in
     * isBusyEvent and as the fallback in readEvent.
     */
    private static int availabilityBusy = 0;
    private static int availabilityFree = 1;
    private static int availabilityTentative = 2;

    /**
     * check busy event
     */
    public static boolean hasOngoingEvent(ContentResolver cr) {
        // Stops at the first busy event among those spanning now; an empty list, or one holding
        // only free or tentative events, gives false.
        boolean busy = false;
        List events = getCurrentEvents(cr);
        for (int i = 0; i < events.size(); i++) {
            CalendarEvent event = (CalendarEvent) events.get(i);
            if (isBusyEvent(event)) {
                busy = true;
                break;
            }
        }
        return busy;
    }

    public static boolean isBusyEvent(CalendarEvent event) {
        return event.availability == availabilityBusy;
    }

    public static CalendarEvent getNextEvent(ContentResolver cr) {
        long current = System.currentTimeMillis();
        // Events starting at or after now, earliest first, so element 0 is the next one; null
        // comes back only when the list is empty.
        String where = startColumn + " >=? ";
        String[] whereArgs = new String[]{String.valueOf(current)};
        String order = startColumn + " ASC";
        List events = queryEvents(cr, where, whereArgs, order);
        if (events != null && events.size() > 0) {
            return (CalendarEvent) events.get(0);
        } else {
            return null;
        }
    }

    public static List getCurrentEvents(ContentResolver cr) {
        long current = System.currentTimeMillis();
        // An event counts as current when start <= now <= end, both bounds inclusive; e.g. at now
        // = 1000 an event with start 1000 and end 1000 is included.
        String where = startColumn + " <=?  AND " + endColumn + " >=? ";
        String[] whereArgs = new String[]{String.valueOf(current), String.valueOf(current)};
        return queryEvents(cr, where, whereArgs, null);
    }

    /**
     * Query calendar events. The order argument is passed to the query as its sort order.
     */
    public static List queryEvents(ContentResolver cr, String where, String[] whereArgs, String order) {
        String[] projection;
        // Availability is requested only from API 14 on; below that it is missing from the cursor,
        // so readEvent falls back to busy and hasOngoingEvent is true whenever any event spans
        // now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            projection = new String[]{idColumn, titleColumn, descriptionColumn, startColumn, endColumn,
                    locationColumn, timezoneColumn, availabilityColumn};
        } else {
            projection = new String[]{idColumn, titleColumn, descriptionColumn, startColumn, endColumn,
                    locationColumn, timezoneColumn};
        }
        Cursor cursor = cr.query(eventsUri, projection, where, whereArgs, order);
        ArrayList events = new ArrayList();
        // A null cursor yields an empty list, so this method itself never returns null.
        if (cursor == null) {
            return events;
        }
        // The finally block closes the cursor even when readEvent or the logging throws.
        try {
            if (cursor.moveToFirst()) {

                // Dumps the columns of the first row only, before the loop starts.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Log.log("CalendarHelper: getCalendarEvent: ", cursor.getColumnName(i), " = ", cursor.getString(i));
                }
                do {
                    CalendarEvent event = readEvent(cursor);
                    Log.log("CalendarHelper: getCalendarEvent: id = ", event.id,
                            " title = ", event.title, " desc = ", event.description, " start = ", new Date(event.start).toLocaleString(),
                            " end = ", new Date(event.end).toLocaleString(), " location = ",
                            event.location, " timezone = ", event.timezone);
                    events.add(event);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    private static CalendarEvent readEvent(Cursor cursor) {
        CalendarEvent event = new CalendarEvent();

        // Indices are looked up by name on every row, so the order of the projection does not
        // matter.
        int id = cursor.getColumnIndex(idColumn);
        int title = cursor.getColumnIndex(titleColumn);
        int description = cursor.getColumnIndex(descriptionColumn);
        int start = cursor.getColumnIndex(startColumn);
        int end = cursor.getColumnIndex(endColumn);
        int location = cursor.getColumnIndex(locationColumn);
        int timezone = cursor.getColumnIndex(timezoneColumn);
        int availability = cursor.getColumnIndex(availabilityColumn);

        event.id = cursor.getInt(id);
        event.title = cursor.getString(title);
        event.description = cursor.getString(description);
        event.start = cursor.getLong(start);
        event.end = cursor.getLong(end);
        event.location = cursor.getString(location);
        event.timezone = cursor.getString(timezone);
        // no availability column: treat as busy
        if (availability == -1) {
            event.availability = availabilityBusy;
        } else {
            event.availability = cursor.getInt(availability);
        }
        return event;
    }
}
