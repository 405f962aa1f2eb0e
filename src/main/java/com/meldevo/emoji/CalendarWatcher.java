package com.meldevo.emoji;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import oblafen.buddylist.Buddy;

/**
 * The class works in order to detect the "Busy" status of the Event in
 * Calendar. It observes the Calendar database (each creation or modification
 * of a Calendar entry causes a database content update) and notifies the
 * registered observers when a busy event starts or stops occurring.
 */
public class CalendarWatcher extends ContentObserver {

	/*
	 * we could have only one CalendarWatcher instance during the application
	 * lifecycle
	 */
	private static CalendarWatcher instance = null;

	/**
	 * The data of the last calculation state: indicates whether a busy event
	 * already exists in Calendar: if it happened we should switch to Busy
	 */
	private static short STATE_IDLE = 0, STATE_ACTIVE = 1;
	/**
	 * -1 matches neither state, so the first onChange always notifies observers, whichever way it
	 * decides.
	 */
	private int lastState = -1;

	private Context context;
	private Timer timer = null;
	private List observers;

	/**
	 * Get or create the instance of this class
	 */
	public static CalendarWatcher getInstance(Context context) {
		// Only the first caller's context is kept; later calls return the same instance and ignore
		// their argument.
		if (instance == null)
			instance = new CalendarWatcher(context);

		return instance;
	}

	/**
	 * Constructor: create the CalendarWatcher instance
	 */
	private CalendarWatcher(Context context) {
		// pay attention: Handler is null!
		super(null);
		// The list is also the lock for every read and change of the observer set.
		this.observers = new ArrayList();
		this.context = context;
	}

	/**
	 * Duplicates are ignored. The calendar URI is observed only when the first observer arrives;
	 * if registration throws, the observer still stays in the list.
	 */
	public void registerObserver(CalendarEventObserver observer) {
		synchronized (this.observers) {
			if (!this.observers.contains(observer)) {
				this.observers.add(observer);

				if (this.observers.size() == 1)
					try {
						/* start receive notifies about Calendar database */
						context.getContentResolver().registerContentObserver(Uri.parse("content://com.android.calendar/"), true, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	}

	public void unregisterObserver(CalendarEventObserver observer) {
		synchronized (this.observers) {
			if (this.observers.contains(observer)) {
				this.observers.remove(observer);

				if (this.observers.size() == 0) {
					try {
						/* stop receive notifies about Calendar database */
						context.getContentResolver().unregisterContentObserver(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Receive notification about content changed. Some data in the Calendar
	 * database content was changed. Note that we can't identify which
	 * application has changed the database.
	 */
	@Override
	public void onChange(boolean selfChange) {
		Log.log("CalendarHelperReceiver: onReceive: action = ", selfChange);

		/* we should determine whether to switch to Busy status */

		List events = CalendarHelper.getCurrentEvents(context.getContentResolver());
		Log.log("CalendarHelperReceiver: onReceive: events = ", events.size());

		// in this temporary variable we will get the nearest event: that we can
		// register a timer
		long schedule = -1;
		// indicate that at least one event in Calendar was found
		// and we should switch to Busy status
		boolean foundBusy = false;

		// iterate through the list of events
		Iterator it = events.iterator();
		// schedule ends as the latest end time among the events scanned, including the first busy
		// one, because of the break. Example: end times 1000, 3000, then busy 2000 give 3000.
		while (it.hasNext()) {
			/* extract event raw data */
			CalendarEvent event = (CalendarEvent) it.next();
			Log.log("CalendarHelperReceiver: onReceive: event id = ", event.id, " isBusy = ", CalendarHelper.isBusyEvent(event));
			/* store duration end date, we will use it for future events */
			if (schedule < event.end)
				schedule = event.end;

			/* don't handle "non-busy" events */
			if (!CalendarHelper.isBusyEvent(event))
				continue;

			/* we found first event that causes to "Busy" status */
			foundBusy = true;

			/* send notification only when state will be changed */
			if (!(this.lastState == STATE_ACTIVE)) {
				this.lastState = STATE_ACTIVE;
				this.notifyEventOngoing(true);
			}

			/* we don't need to iterate all events in the list */
			break;
		}

		/* no any event was found, we should switch CalendarHelper to IDLE */
		if (!foundBusy && this.lastState != STATE_IDLE) {
			this.lastState = STATE_IDLE;
			/* send notification only when state will be changed */
			this.notifyEventOngoing(false);
		}

		// schedule is still -1 only when no current event was returned, so the timer falls back to
		// the next event's start.
		if (schedule == -1) {
			/* IDLE status, no any event was found, let's search in future */
			CalendarEvent event = CalendarHelper.getNextEvent(context.getContentResolver());
			if (event != null)
				schedule = event.start;
		}

		/* we need to schedule a timer to check again when the event begins or ends */

		if (this.timer != null)
			this.timer.cancel();

		/* create the timer */
		this.timer = new Timer();
		/* schedule its dispatcher on time interval from event data */
		if (schedule != -1) {
			Log.log("CalendarHelperReceiver: onReceive: schedule = ", new Date(schedule).toLocaleString(), " current = ",
					new Date(System.currentTimeMillis()).toLocaleString(), " delay = ", schedule - System.currentTimeMillis());
			// The previous timer is always replaced, so at most one re-check is pending. A past
			// date makes java.util.Timer run the task at once.
			this.timer.schedule(new CalendarTimerTask(this), new Date(schedule));
		}
	}

	/**
	 * Dispatch notification to all observers
	 */
	private void notifyEventOngoing(boolean value) {
		// Callbacks run while holding the list lock, so registration from other threads waits
		// until every observer has been notified.
		synchronized (this.observers) {
			Iterator it = this.observers.iterator();
			while (it.hasNext()) {
				CalendarEventObserver observer = (CalendarEventObserver) it.next();
				observer.onEventOngoing(value);
			}
		}
	}

	/**
	 * Forgetting lastState makes the next onChange notify observers again, even if the busy result
	 * has not changed.
	 */
	public void onMyPresenceUpdate(Buddy buddy) {
		try {

			Log.logDebug("CalendarHelperReceiver: onBuddiesModified: " + "presence update received for myself");

			/*
			 * if the presence status is not 1 anymore, reset the last state so
			 * that the next check notifies the observers again
			 */
			if (buddy.presenceStatus != 1)
				this.lastState = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
