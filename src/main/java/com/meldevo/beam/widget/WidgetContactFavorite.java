/*
 * Keeps a home-screen widget showing up to three contacts and opens a contact card when one is
 * tapped. Redraws come from the system update callback, from onEnabled, and from an hourly alarm
 * whose broadcast returns to onReceive as the custom update action; each of these paths ends in
 * updateAppWidgets. Every filled slot holds a broadcast PendingIntent aimed back at this provider,
 * carrying a per-slot action and the contact uid as an extra, and onReceive turns that broadcast
 * into an activity launch. onEnabled arms the alarm and onDisabled cancels it with an equal
 * PendingIntent.
 */
package com.meldevo.beam.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.meldevo.beam.ContactCardActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.R;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

//
//	Name:	WidgetContactFavorite
//
//	Contains all the functionality for handling the widget contact
//
public class WidgetContactFavorite extends AppWidgetProvider {

	//
	// onReceive
	//
	// Handle when the receive the Widget specific intent.
	//
	// called on main thread!
	//
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class routes the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled; the custom actions below pass through it and are handled here.
		super.onReceive(context, intent);
		Log.logWithTag("WidgetContactFavorite", "onReceive " + intent.getAction());
		
		String action = intent.getAction();
		if (action.equals("com.meldevo.beam.widget.WIDGET_UPDATE_WIDGET")) {
			ComponentName thisWidget = new ComponentName(
				context.getPackageName(),
				getClass().getName());
			AppWidgetManager appWidgetManager = 
				AppWidgetManager.getInstance(context);
			// The alarm broadcast carries no widget ids, so every current instance of this
			// provider is looked up and redrawn.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			updateAppWidgets(context, appWidgetManager, appWidgetIds);
		} else if (action.equals("com.meldevo.beam.widget.WIDGET_GOTO_CONTACT_CARD_0") || 
				   action.equals("com.meldevo.beam.widget.WIDGET_GOTO_CONTACT_CARD_1") || 
				   action.equals("com.meldevo.beam.widget.WIDGET_GOTO_CONTACT_CARD_2")) {
			// All three slot actions lead here; only the uid extra stored by the tapped slot
			// decides which card opens.
			String thisPackage = context.getPackageName();
			String uid = intent.getStringExtra("uid");
            Intent activityIntent = ContactCardActivity.createIntent(context, uid);
            // A broadcast receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is required;
            // setFlags replaces any flags already on the intent.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.setComponent(ComponentName.unflattenFromString(thisPackage + "/com.meldevo.beam.ContactCardActivity"));
            context.startActivity(activityIntent);
			//Bring up ContactCardActivity with selected contact
		}
	}

	//
	// onUpdate
	//
	// called on main thread!
	//
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
		int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.logWithTag("WidgetContactFavorite", "onUpdate ");
		updateAppWidgets(context, appWidgetManager, appWidgetIds);
	}
	
	
	//
	// onEnabled
	//
	// Handle when the widget is enabled(created).
	//
	// called on main thread!
	//
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.logWithTag("WidgetContactFavorite", "onEnabled");
		// Lenient calendar fields roll over: hour 24 of the AM half is the next midnight, so the
		// first alarm falls at 00:01:00 on the following day. For example, a widget enabled at
		// 15:30 first fires at 00:01 and then about hourly.
		Calendar cal = GregorianCalendar.getInstance();
		cal.set(Calendar.HOUR, 24);
		cal.set(Calendar.MINUTE, 1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.AM_PM, Calendar.AM);
		AlarmManager awm = (AlarmManager)context.getSystemService(
		    Context.ALARM_SERVICE);
		awm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
		    AlarmManager.INTERVAL_HOUR, createUpdatePendingIntent(context));

		ComponentName thisWidget = new ComponentName(
		    context.getPackageName(), getClass().getName());
		AppWidgetManager appWidgetManager = 
		    AppWidgetManager.getInstance(context);
		int[] thisAppWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		updateAppWidgets(context, appWidgetManager, thisAppWidgetIds);
	}

	//
	// onDisabled
	//
	// Handle when the widget is disabled(removed).
	//
	// called on main thread!
	//
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.logWithTag("WidgetContactFavorite", "onDisabled");
		AlarmManager awm = (AlarmManager)context.getSystemService(
		    Context.ALARM_SERVICE);
		// cancel matches the intent's action, component and data plus the request code, not its
		// extras, so a freshly built update intent with request code 0 finds the alarm set in
		// onEnabled.
		awm.cancel(createUpdatePendingIntent(context));
	}
	
	//
	// createUpdatePendingIntent
	//
	// convenience to generate widget update broadcast intent
	//
	private PendingIntent createUpdatePendingIntent(Context context) {
		Intent intent = new Intent("com.meldevo.beam.widget.WIDGET_UPDATE_WIDGET");
		return PendingIntent.getBroadcast(context, 0, intent, 
		    PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Builds a fresh RemoteViews for each widget id, and its cf_widget container always receives
	 * exactly three info rows, filled from the contact list in order and padded with blank ones.
	 * With two contacts, rows 0 and 1 get a name, an avatar and a click target, while row 2 gets
	 * an empty name and no click handler.
	 */
	public void updateAppWidgets(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.logWithTag("WidgetContactFavorite","updateAppWidgets");
		RemoteViews views = null;
		Intent intent = null;

		// appWidgetIds holds the widget IDs of all instances of this widget
		for (int widgetID: appWidgetIds) {
			
			intent = new Intent(context, HomeActivityPager.class);
			views = new RemoteViews(context.getPackageName(), R.layout.widget_contact_favorite);
			// The host reapplies these views onto the shown widget: its slots go before the new three.
			views.removeAllViews(R.id.cf_widget);

			// The list is queried again for every widget id, so all instances show the same
			// contacts; entries past the third are ignored.
			ArrayList<Contact> contacts = ContactHelper.getContactList(context.getContentResolver(),1);
			Log.log("WidgetContactFavorite: updateAppWidgets:  contacts = " + contacts.size());
			for (int i = 0; i < 3 ; i++)
			{
				if (i+1 > contacts.size())
				{
					Log.logWithTag("WidgetContactFavorite", "updateAppWidgets Default ");
					RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_contact_favorite_info);
					view.setTextViewText(R.id.display_name, "");
	                views.addView(R.id.cf_widget, view);
				}
				else
				{
					Contact contact = contacts.get(i);
					Log.logWithTag("WidgetContactFavorite", "updateAppWidgets " + "Display name = " + contact.displayName);
					RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_contact_favorite_info);
	                view.setTextViewText(R.id.display_name, contact.displayName);
	
	                Bitmap bmp = loadAvatar(contact);
	                // A missing avatar falls back to the bundled default drawable.
	                if(bmp != null)
	                	view.setImageViewBitmap(R.id.avatar, bmp);
	                else
		            	view.setImageViewResource(R.id.avatar, R.drawable.avatar_default_comm);
	                	
	                view.setOnClickPendingIntent(R.id.contact, createContactCardPendingIntent(context, contact.uid, i));
	                views.addView(R.id.cf_widget, view);
				}
			}

			appWidgetManager.updateAppWidget(widgetID, views);
		}
	}
	
	/**
	 * PendingIntents compare action and component but not extras, so a separate action per slot
	 * keeps three distinct intents; with one shared action, FLAG_UPDATE_CURRENT would leave every
	 * slot carrying the last uid written. Slot must be 0, 1 or 2, because any other value leaves
	 * intent null and setClass throws NullPointerException.
	 */
	private PendingIntent createContactCardPendingIntent(Context context, String uid, int slot) {
		Log.logWithTag("WidgetContactFavorite", ": gotoContactCard: " + "Send intent");
		Intent intent = null;
		
		switch(slot)
		{
			case 0:
				intent = new Intent("com.meldevo.beam.widget.WIDGET_GOTO_CONTACT_CARD_0");
        		break;
			case 1:
				intent = new Intent("com.meldevo.beam.widget.WIDGET_GOTO_CONTACT_CARD_1");
        		break;
			case 2:
				intent = new Intent("com.meldevo.beam.widget.WIDGET_GOTO_CONTACT_CARD_2");
        		break;
		}
		
        // The tap returns to this provider's onReceive, which then starts the contact card
        // activity.
        intent.setClass(context, WidgetContactFavorite.class);
        intent.putExtra("uid", uid);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}	
	
    private Bitmap loadAvatar(Contact c) {
        return UIController.getContactRecordAvatar(c, 1);
    }
}
