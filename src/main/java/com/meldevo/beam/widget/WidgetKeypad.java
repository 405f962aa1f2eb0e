/*
 * Drives a home-screen keypad widget with two tabs, a dialer and a short call log, whose state
 * lives in static fields shared by every instance. Each tapped key sends a broadcast back to
 * onReceive with its own action. onReceive edits the static number or tab, formats the number,
 * runs up to three contact lookups, keeps a single match, and then redraws every instance through
 * updateAppWidgets. The call button and the call log rows both end in placeCall, which starts this
 * app's call activity. onEnabled arms an hourly alarm, and onDisabled cancels it.
 */
package com.meldevo.beam.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meldevo.beam.CallLogHistory;
import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.beam.R;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.TextTriple;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class WidgetKeypad extends AppWidgetProvider {
	/**
	 * Each action string is distinct, so the PendingIntents built from them stay separate even
	 * though all of them use request code 0.
	 */
	public static String ACTION_UPDATE_KEYPAD = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD";
	public static String ACTION_KEYPAD_TAB_0 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_TAB_0";
	public static String ACTION_KEYPAD_TAB_1 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_TAB_1";
	public static String ACTION_KEYPAD_CALL_LOG_0 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_CALL_LOG_0";
	public static String ACTION_KEYPAD_CALL_LOG_1 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_CALL_LOG_1";
	public static String ACTION_KEYPAD_CALL_LOG_2 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_CALL_LOG_2";
	public static String ACTION_KEYPAD_1 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_1";
	public static String ACTION_KEYPAD_2 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_2";
	public static String ACTION_KEYPAD_3 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_3";
	public static String ACTION_KEYPAD_4 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_4";
	public static String ACTION_KEYPAD_5 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_5";
	public static String ACTION_KEYPAD_6 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_6";
	public static String ACTION_KEYPAD_7 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_7";
	public static String ACTION_KEYPAD_8 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_8";
	public static String ACTION_KEYPAD_9 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_9";
	public static String ACTION_KEYPAD_0 = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_0";
	public static String ACTION_KEYPAD_POUND = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_P";
	public static String ACTION_KEYPAD_STAR = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_STAR";
	public static String ACTION_KEYPAD_CALL = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_CALL";
	public static String ACTION_KEYPAD_BACK = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_BACK";
	public static String ACTION_KEYPAD_TEXT = "com.meldevo.beam.widget.WIDGET_UPDATE_KEYPAD_TEXT";
	public static String ACTION_UPDATE_WIDGET = "com.meldevo.beam.widget.WIDGET_UPDATE_WIDGET";

	/**
	 * The dialled text is held only in memory and is shared by all instances and all broadcasts.
	 */
	private static String phoneNumber = "";
	/**
	 * The single contact match for the current number; it is null when the lookup found no match
	 * or more than one.
	 */
	private static TextTriple lookupResult = null;
	/**
	 * Set by a tap on the top text and cleared at the start of every broadcast, so the name swap
	 * lasts only for the redraw that follows ACTION_KEYPAD_TEXT.
	 */
	private static boolean showingLookupName = false;
	/**
	 * 0 shows the dialer; any other value shows the call log.
	 */
	private static int selectedTab = 0;  //Dailer
	private static HandlerThread workerThread;

	private static Handler workerHandler;

	{
		// The worker is shared by all instances, so start it only once
		if (workerThread == null) {
			workerThread = new HandlerThread("WidgetKeypad-worker");
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper());
		}
	}

    private static String PREF_PHONE_NUMBER_KEY = "PREF_PHONE_NUMBER";
    private static String PREF_TAB_SELECTED_KEY = "PREF_TAB_SELECTED";

	//
	// onReceive
	//
	// Handle when the receive the Widget specific intent.
	//
	// called on main thread!
	//
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any Throwable is caught and printed, so a failing lookup or call launch does not escape
		// the receiver.
		try {
			
			super.onReceive(context, intent);

			// The base dispatch above runs before this check, so onUpdate, onEnabled and
			// onDisabled still run when the resource is false; only the custom handling below is
			// skipped.
			boolean isEnabledForRelease = context.getResources().getBoolean(
					R.bool.widget_keypad_enabled);
			Log.log(
					"WidgetKeypad: onReceive: " + intent.getAction(),
					", isEnabled=", isEnabledForRelease);
			if (!isEnabledForRelease) {
				return;
			}

			showingLookupName = false;
			if (ACTION_UPDATE_KEYPAD.equals(intent.getAction())) {
				ComponentName thisWidget = new ComponentName(
						context.getPackageName(), getClass().getName());
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				int[] appWidgetIds = appWidgetManager
						.getAppWidgetIds(thisWidget);

				updateAppWidgets(context, appWidgetManager, appWidgetIds);
			}
			//
			// Handle clicks on keypad numbers
			//
			else if (ACTION_KEYPAD_1.equals(intent.getAction())) {
				// Digit and pound keys append their character and play a keypad sound through
				// sendKeypadEvent.
				Log.log("WidgetKeypad: onReceive: Keypad 1");
				phoneNumber += "1";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_2.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad 2");
				phoneNumber += "2";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_3.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad 3");
				phoneNumber += "3";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_4.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad 4");
				phoneNumber += "4";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_5.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad 5");
				phoneNumber += "5";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_6.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad 6");
				phoneNumber += "6";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_7.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad 7");
				phoneNumber += "7";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_8.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad 8");
				phoneNumber += "8";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_9.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad 9");
				phoneNumber += "9";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_0.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad 0");
				phoneNumber += "0";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_POUND.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad P");
				phoneNumber += "#";
				sendKeypadEvent(context);
			} else if (ACTION_KEYPAD_STAR.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad STAR");
				// The star key appends '+' and plays no sound.
				phoneNumber += "+";
			} else if (ACTION_KEYPAD_BACK.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad BACK");
				// Erasing from an empty or one-character string yields the empty string, so
				// substring never gets a negative end.
				if (phoneNumber.length() < 2)
					phoneNumber = "";
				else
					phoneNumber = phoneNumber.substring(0,
							phoneNumber.length() - 1);
			} else if (ACTION_KEYPAD_CALL.equals(intent.getAction())) {
				Log.log("WidgetKeypad: onReceive: Keypad CALL");
				// The number passed here is still formatted; placeCall strips the separators
				// itself.
				placeCall(phoneNumber, context);
			} else if (ACTION_KEYPAD_TAB_0.equals(intent.getAction())) {
				// Tab and text taps only change state; the shared redraw at the end shows the
				// result.
				selectedTab = 0;
			} else if (ACTION_KEYPAD_TAB_1.equals(intent.getAction())) {
				selectedTab = 1;
			} else if (ACTION_KEYPAD_CALL_LOG_0.equals(intent.getAction())) {
				handleCallLogClick(context, intent);
			} else if (ACTION_KEYPAD_CALL_LOG_1.equals(intent.getAction())) {
				handleCallLogClick(context, intent);
			} else if (ACTION_KEYPAD_CALL_LOG_2.equals(intent.getAction())) {
				handleCallLogClick(context, intent);
			} else if (ACTION_KEYPAD_TEXT.equals(intent.getAction())) {
				showingLookupName = true;
			}


			// Every action, including unlisted ones such as the hourly update alarm, falls through
			// to this formatting, lookup and redraw. formatNumber rewrites the number in the
			// device locale's style before the lookups compare it.
			phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
			// do the contact lookup here!
			ArrayList<TextTriple> results = ContactHelper.getLookupPhoneNumbers(context.getContentResolver(),phoneNumber);
			if(results == null || results.size() == 0) {
				results = ContactHelper.getLookupPhoneNumbers(context.getContentResolver(),removeDashes(phoneNumber));
			}
			if((results == null || results.size() == 0) && phoneNumber.length() > 3) {
				results = ContactHelper.getLookupPhoneNumbers(context.getContentResolver(),formatWithAreaCode(phoneNumber));
			}
			// Only an unambiguous match is kept; zero or several matches clear the previous one.
			if (results != null && results.size() == 1) {
				lookupResult = results.get(0);
			} else {
				lookupResult = null;
			}
			//
			// Update the widget
			//
			ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			updateAppWidgets(context, appWidgetManager, appWidgetIds);
			return;
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes every dash and trims the ends; spaces inside the number, parentheses and other
	 * separators remain.
	 */
	private String removeDashes(String orig) {
		String removed = orig.replace("-", "");
		removed = removed.trim();
		return removed;
	}

	/**
	 * Needs at least three characters, or substring(0, 3) throws; onReceive calls it only for
	 * lengths above three. One dash right after the prefix is dropped, after trimming.
	 */
	private String formatWithAreaCode(String orig) {
		String prefix = orig.substring(0, 3);
		String remove = orig.substring(3);
		remove = remove.trim();
		if(remove.startsWith("-")) {
			remove = remove.replaceFirst("-", "");
		}
		return "("+prefix+") "+remove;
	}
	

	/**
	 * Dials the remoteUri extra that createCallLogPendingIntent stored for the tapped row.
	 */
	private void handleCallLogClick(Context context, Intent intent) {
		String uri = intent.getStringExtra("remoteUri");
		intent.getBooleanExtra("isVideoCall", false);
		placeCall(uri, context);
	}

	/**
	 * Make a phone call.
	 * 
	 * @param phoneNumber
	 */
	private void placeCall(String phoneNumber, Context c) {
		// A null result or fewer than three characters after separators are stripped does nothing;
		// for example, 1-2 strips to 12 and is ignored.
		String strippedNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
		boolean valid = strippedNumber != null && strippedNumber.length() >= 3;
		if (!valid) {
			return;
		}
		// The unstripped text, separators included, is what goes into the tel: URI.
		Intent intent = createCallIntent(c, phoneNumber);
		c.startActivity(intent);
	}

	private void sendKeypadEvent(Context context) {
        try {
		// Sound failures are printed and swallowed, so a key press still updates the number.
		SoundEffectController.getInstance().playSoundOnRingStream(14);
        } catch(Throwable e) {e.printStackTrace();}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.log("WidgetKeypad: onUpdate:");
		updateAppWidgets(context, appWidgetManager, appWidgetIds);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.log("WidgetKeypad: onReceive: onEnabled");
		Calendar cal = GregorianCalendar.getInstance();
		// As in the favorites widget, the lenient hour 24 with AM rolls to the next midnight, so
		// the first alarm fires at 00:01:00 on the following day and then roughly hourly.
		cal.set(Calendar.HOUR, 24);
		cal.set(Calendar.MINUTE, 1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.AM_PM, Calendar.AM);
		AlarmManager awm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// This intent has the same action, no component and request code 0, exactly like the one
		// WidgetContactFavorite schedules, so both providers resolve to one PendingIntent and
		// share one alarm.
		awm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal
				.getTimeInMillis(), AlarmManager.INTERVAL_HOUR,
				createKeyPendingIntent(context, WidgetKeypad.ACTION_UPDATE_WIDGET));

		ComponentName thisWidget = new ComponentName(context.getPackageName(),
				getClass().getName());
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] thisAppWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		updateAppWidgets(context, appWidgetManager, thisAppWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.log("WidgetKeypad: onReceive: onDisabled");
		AlarmManager awm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Rebuilding the same action with request code 0 yields a matching PendingIntent, so
		// cancel removes the alarm set in onEnabled.
		awm.cancel(createKeyPendingIntent(context, ACTION_UPDATE_WIDGET));
	}

	/**
	 * Rebuilds every instance from the static state. The tab buttons always get click intents and
	 * both areas start hidden; only the area for selectedTab is then shown and wired. In the
	 * dialer, the top text shows phoneNumber, and a single match appears either as a separate name
	 * line or, after a text tap, in place of the number. In the call log, the first three entries
	 * fill rows 0 to 2.
	 */
	public void updateAppWidgets(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.log("WidgetKeypad: updateAppWidgets: phoneNumber =", phoneNumber, " mLookupPhoneNumber =", lookupResult);
		
		context.getResources();
		
		RemoteViews views = null;

		// appWidgetIds holds the widget IDs of all instances of this widget
		for (int widgetID : appWidgetIds) {

			views = new RemoteViews(context.getPackageName(), R.layout.widget_keypad);
			
			// The tab buttons are wired in both modes, so the user can always switch back.
			views.setOnClickPendingIntent(R.id.keypad_search_erea, createKeyPendingIntent(context, ACTION_KEYPAD_TAB_0));
			views.setOnClickPendingIntent(R.id.keypad_call_history_erea, createKeyPendingIntent(context, ACTION_KEYPAD_TAB_1));
			
			views.setViewVisibility(R.id.widget_keypad_dailer_area, View.GONE);
			views.setViewVisibility(R.id.widget_keypad_calllog_area, View.GONE);
			
							
			//
			// Show dailer
			//
			if(selectedTab == 0 ) {
				views.setViewVisibility(R.id.widget_keypad_dailer_area, View.VISIBLE);
				views.setImageViewResource(R.id.keypad_call_history_bg, R.drawable.gen_button_selector);
				views.setImageViewResource(R.id.keypad_search_erea_bg, R.drawable.widget_button_selector);
				
				views.setOnClickPendingIntent(R.id.keypad_key1, createKeyPendingIntent(context, ACTION_KEYPAD_1));
				views.setOnClickPendingIntent(R.id.keypad_key2, createKeyPendingIntent(context, ACTION_KEYPAD_2));
				views.setOnClickPendingIntent(R.id.keypad_key3, createKeyPendingIntent(context, ACTION_KEYPAD_3));
				views.setOnClickPendingIntent(R.id.keypad_key4, createKeyPendingIntent(context, ACTION_KEYPAD_4));
				views.setOnClickPendingIntent(R.id.keypad_key5, createKeyPendingIntent(context, ACTION_KEYPAD_5));
				views.setOnClickPendingIntent(R.id.keypad_key6, createKeyPendingIntent(context, ACTION_KEYPAD_6));
				views.setOnClickPendingIntent(R.id.keypad_key7, createKeyPendingIntent(context, ACTION_KEYPAD_7));
				views.setOnClickPendingIntent(R.id.keypad_key8, createKeyPendingIntent(context, ACTION_KEYPAD_8));
				views.setOnClickPendingIntent(R.id.keypad_key9, createKeyPendingIntent(context, ACTION_KEYPAD_9));
				views.setOnClickPendingIntent(R.id.keypad_key0, createKeyPendingIntent(context, ACTION_KEYPAD_0));
				views.setOnClickPendingIntent(R.id.keypad_key_p, createKeyPendingIntent(context, ACTION_KEYPAD_POUND));
				views.setOnClickPendingIntent(R.id.keypad_key_star, createKeyPendingIntent(context, ACTION_KEYPAD_STAR));
				views.setOnClickPendingIntent(R.id.keypad_call_button, createKeyPendingIntent(context, ACTION_KEYPAD_CALL));
				views.setOnClickPendingIntent(R.id.keypad_erase_button, createKeyPendingIntent(context, ACTION_KEYPAD_BACK));
				views.setOnClickPendingIntent(R.id.keypad_top_text, createKeyPendingIntent(context, ACTION_KEYPAD_TEXT));
				views.setTextViewText(R.id.keypad_top_text, phoneNumber);
				if (lookupResult != null) {
					if (showingLookupName) {
						// Overwrites the shared phoneNumber with the match's second value, so
						// later key presses and calls start from it rather than from the typed
						// digits.
						phoneNumber = new String(lookupResult.second);
						views.setViewVisibility(R.id.lookup_contact, View.GONE);
						views.setTextViewText(R.id.keypad_top_text, phoneNumber);
					} else {
						// Otherwise the typed number stays, and the match's first value appears in
						// the lookup_contact line below it.
						views.setViewVisibility(R.id.lookup_contact, View.VISIBLE);
						views.setTextViewText(R.id.lookup_contact, lookupResult.first);
					}
				} else {
					views.setViewVisibility(R.id.lookup_contact, View.GONE);
				}
			}
			else 
			{
				//
				// Show call log
				//
                views.setViewVisibility(R.id.widget_keypad_calllog_area, View.VISIBLE);
                views.setImageViewResource(R.id.keypad_search_erea_bg, R.drawable.gen_button_selector);
                views.setImageViewResource(R.id.keypad_call_history_bg, R.drawable.widget_button_selector);
                
                // Each row gets a new call_history_widget view bound by CallLogHistory.bindRow,
                // its container is emptied before the view is added so it holds only that one, and
                // the row click carries the entry's remoteUri.
                List<CallLogHistoryEntry> callLogEntries = CallLogHistory.getEntries(context);                
                int size = callLogEntries.size();
                for (int index = 0; index < size ; index++)
                {
                	switch(index)
                	{
                		 case 0:
                         {
                         	RemoteViews view0 = new RemoteViews(context.getPackageName(), R.layout.call_history_widget);
                         	
                         	CallLogHistory.bindRow(context, view0, callLogEntries.get(index));
                         	
                         	views.removeAllViews(R.id.row_0);
                         	views.addView(R.id.row_0, view0);
                         	
                             // Each row has its own action, so the three row PendingIntents remain
                             // distinct even though they differ otherwise only in extras.
                             views.setOnClickPendingIntent(R.id.row_0, 
                                     createCallLogPendingIntent(context, ACTION_KEYPAD_CALL_LOG_0, 
                                             callLogEntries.get(index).historyEntry.remoteUri, 
                                             CallLogHistory.isVideoCall(callLogEntries.get(index).historyEntry)));
                             break;
                         }
                         case 1:
                         {
                         	RemoteViews view1 = new RemoteViews(context.getPackageName(), R.layout.call_history_widget);
                         	
                         	CallLogHistory.bindRow(context, view1, callLogEntries.get(index));
                         		                        		                         	
                         	views.removeAllViews(R.id.row_1);
                         	views.addView(R.id.row_1, view1);
                         	
                             views.setOnClickPendingIntent(R.id.row_1, 
                                     createCallLogPendingIntent(context, ACTION_KEYPAD_CALL_LOG_1, 
                                             callLogEntries.get(index).historyEntry.remoteUri, 
                                             CallLogHistory.isVideoCall(callLogEntries.get(index).historyEntry)));
                             break;
                         }
                         case 2:
                         {
                         	RemoteViews view2 = new RemoteViews(context.getPackageName(), R.layout.call_history_widget);
                         	
                         	CallLogHistory.bindRow(context, view2, callLogEntries.get(index));
                         		                        		                         	
                         	views.removeAllViews(R.id.row_2);
                         	views.addView(R.id.row_2, view2);
                         	
                             views.setOnClickPendingIntent(R.id.row_2, 
                                     createCallLogPendingIntent(context, ACTION_KEYPAD_CALL_LOG_2, 
                                             callLogEntries.get(index).historyEntry.remoteUri, 
                                             CallLogHistory.isVideoCall(callLogEntries.get(index).historyEntry)));
                             break;
                         }

                		
                		  // Entries past the third are skipped, and rows beyond a shorter list
                		  // keep the layout's own content.
                		  default:
                              break;
                	}
                }
			}		
			// With an empty id array the loop body never runs and nothing is sent.
			appWidgetManager.updateAppWidget(widgetID, views);
		}
	}

	/**
	 * Create intent for keypad button to do specific action.
	 */
	private PendingIntent createKeyPendingIntent(Context context, String ktag) {
		// With no component and no extras, equal actions return the same PendingIntent, so each
		// button on every instance maps to one shared PendingIntent.
		Intent marker = new Intent(ktag);
		return PendingIntent.getBroadcast(context, 0, marker,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
    private PendingIntent createCallLogPendingIntent(Context context, String ktag, String remoteUri, boolean isVideoCall) {
        Intent marker = new Intent(ktag);
        // Unlike the key intents, this one names WidgetKeypad explicitly. FLAG_UPDATE_CURRENT
        // replaces its extras on each redraw, so a row dials the entry it showed most recently.
        marker.setClass(context, WidgetKeypad.class);
        marker.putExtra("remoteUri", remoteUri);
        marker.putExtra("isVideoCall", isVideoCall);
        return PendingIntent.getBroadcast(context, 0, marker,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
	/**
	 * Create intent to make a call from a keypad activity.
	 * 
	 * @param phoneNumber
	 * @return intent
	 */
	private Intent createCallIntent(Context c, String phoneNumber) {
		Log.log("WidgetKeypad: createButtonCallIntent:  phoneNumber= " + phoneNumber);

		Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED");
		// NEW_TASK is required because the caller is a broadcast receiver with no activity task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// fromParts encodes the number as the scheme-specific part, so a '#' is escaped rather
		// than read as a URI fragment.
		Uri data = Uri.fromParts("tel", phoneNumber, null);
		intent.setData(data);
		// force our own call activity
        intent.setComponent(ComponentName.unflattenFromString(c.getPackageName() + "/com.meldevo.beam.CallActivityForAlias"));
		return intent;
	}
}
