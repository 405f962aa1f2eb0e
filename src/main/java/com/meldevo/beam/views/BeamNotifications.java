package com.meldevo.beam.views;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.meldevo.beam.BeamDialogActivity;
import com.meldevo.beam.ContactCardActivity;
import com.meldevo.beam.HomeActivityPager;
import com.meldevo.beam.NativeSmsNotificationActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.TabType;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.history.EnrichedCallTable.EnrichedCallInfo;
import oblafen.history.EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject;
import oblafen.history.HistoryEntry;
import oblafen.mmtel.MMtelSession;
import oblafen.provisioning.ProvisioningDevice;

/**
 * Static helpers that post and cancel notifications under fixed ids: 7894532 for provisioning,
 * 784538882 for the in-call notice and 784538883 for missed calls. Posting again with the same id
 * replaces the shown notification.
 */
public class BeamNotifications {
	
	private static final String TAG = BeamNotifications.class.getSimpleName();
	
	/**
	 * Displays a provisioning notification to pair a device.
	 * @param context Activity context.
	 * @param device Provisioning device.
	 */
	public static void showProvisioningNotification(Context context, ProvisioningDevice device) {
		String title = context.getString(R.string.provisioning_device_notification_title);
		String desc = context.getString(R.string.provisioning_device_notification_desc);
		String ticker = context.getString(R.string.provisioning_device_notification_title);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification deviceNotification = new Notification(R.drawable.notification_icon_pair, ticker, System.currentTimeMillis());
		// Auto-cancel removes the notification once it is tapped.
		deviceNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		PendingIntent pairPendingIntent = PendingIntent.getActivity(context, 0, BeamDialogActivity.createIntent(context, true, 2, null), 0);

		deviceNotification.setLatestEventInfo(context, title, desc, pairPendingIntent);

		notificationManager.notify(7894532, deviceNotification);
	}
	
	/**
	 * Posts the return-to-call notification while a call is active and removes it otherwise, so it
	 * can be called on every call-state change.
	 */
	public static void refreshInCallNotification(Context context){
		boolean isInCall = VoiceCallHandler.getInstance().isCallActive();
		
		// Update Notification
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Log.logDebug(TAG, " refreshInCallNotification isInCall : ", isInCall);

		if (isInCall == true) {
			
			MMtelSession session = VoiceCallHandler.getInstance().getForegroundSession();
		
			String displayName = session.getRemoteDisplayName();
			String remoteUri = session.getRemoteURI();
			Uri uri = new Uri(remoteUri,displayName);
			Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
			// The resolved contact's name replaces the one reported by the session.
			displayName = contact.displayName;
			if(contact != null && contact.isUnknown == true){
			}
			
			final Notification inCallNotification = new Notification(R.drawable.notification_icon_incall, null, System.currentTimeMillis());
			
			//When clicked send back the application on the InCall screen
			Intent intent = new Intent();
			intent.setAction("com.oblafen.service.mmtel.call.back.to.call");
			
			// With FLAG_UPDATE_CURRENT, an existing PendingIntent for request code 5512 is updated
			// in place instead of being kept with old extras.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 5512, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			inCallNotification.setLatestEventInfo(context, context.getString(R.string.notification_return_to_call), displayName, contentIntent);
			
			notificationManager.notify(784538882, inCallNotification);			
		} else {
			notificationManager.cancel(784538882);
		}
	}
	
	/**
	 * Exactly one missed call with a resolved contact gets a detailed notification. A larger
	 * count, or no contact, gets the summary with the count.
	 */
	public static void showMissedCallNotification(Context context, int missedCallCount, boolean video, HistoryEntry historyEntry) {
		
		//Retrieve contact for the History Entry
		Contact contact = null;
		if(missedCallCount == 1){
			Uri uri = new Uri(historyEntry.remoteUri, historyEntry.remoteDisplayName);
			contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
		}
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context);

		if (video) {
			notification.setSmallIcon(R.drawable.notification_icon_missed_videocall);
		} else {
			notification.setSmallIcon(R.drawable.notification_icon_missed_call);
		}
		
		// The tab is selected when the notification is posted, not when it is tapped.
		HomeActivityPager.selectTab(context, PagerTab.PagerTabType.TAB_DIALER, TabType.TAB_RECENT_CALL);
		// A tap opens the recent calls; a video call's notification opens its contact instead.
		notification.setContentIntent(PendingIntent.getActivity(context, 0, HomeActivityPager.createIntent(context,
				PagerTab.PagerTabType.TAB_DIALER, TabType.TAB_RECENT_CALL), PendingIntent.FLAG_UPDATE_CURRENT));
		
		if(missedCallCount == 1 && contact != null){
			if(video){
				notification.setContentTitle(context.getString(R.string.notification_missed_video_call));
			} else {
				notification.setContentTitle(context.getString(R.string.notification_missed_call));
			}
			notification.setContentText(contact.displayName);
		
			//Displaying additionnal information
			//Enriched Call
			
			EnrichedCallObject ecObject = EnrichedCallInfo.getEnrichedCallObject(context, historyEntry.content);
			if(ecObject != null){
				// Inbox lines show only in the expanded notification. Each non-empty enriched
				// field adds one line, with a black header and grey body.
				NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(notification);
				
				if (!TextUtils.isEmpty(ecObject.subject)) {
					SpannableStringBuilder s = new SpannableStringBuilder();
					
					//Info header
					String subjectHeader = context.getString(R.string.dialog_subject)+" : ";
					final SpannableString headerSubjectText = new SpannableString(subjectHeader);
					headerSubjectText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, subjectHeader.length(), 0);
					s.append(headerSubjectText);

					//Info body
					final SpannableString subjectText = new SpannableString(ecObject.subject);
					subjectText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, ecObject.subject.length(), 0);
					
					s.append(subjectText);
			
					inboxStyle.addLine(s);
				}
				
				if (!TextUtils.isEmpty(ecObject.location)) {
					SpannableStringBuilder s = new SpannableStringBuilder();
					
					//Info header
					String locationHeader = context.getString(R.string.dialog_location)+" : ";
					final SpannableString headerLocationText = new SpannableString(locationHeader);
					headerLocationText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, locationHeader.length(), 0);
					s.append(headerLocationText);

					//Info body
					final SpannableString locationText = new SpannableString(ecObject.location);
					locationText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, ecObject.location.length(), 0);
					
					s.append(locationText);				
			
					inboxStyle.addLine(s);
				}
				
				if (!TextUtils.isEmpty(ecObject.photo)) {
				
					SpannableStringBuilder s = new SpannableStringBuilder();
	
					String photoAttachedText = context.getString(R.string.dialog_photo_attached);
					final SpannableString photoAttachedSubText = new SpannableString(photoAttachedText);
					photoAttachedSubText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, photoAttachedText.length(), 0);
					
					s.append(photoAttachedSubText);
				
					inboxStyle.addLine(s);
				}
				
				if(ecObject.priority != 0){
					String[] arrayCallerPriority = context.getResources().getStringArray(R.array.caller_priority);
					// Priority is shifted by one into the caller_priority array, so 1 maps to
					// index 2 and -1 to index 0. Out-of-range values add no line, and 0 adds none
					// at all.
					int priorityIndex = ecObject.priority + 1;
					if (priorityIndex >= 0 && priorityIndex < arrayCallerPriority.length) {
						String callerPriorityText = arrayCallerPriority[priorityIndex] ;
				
						final SpannableString callerPrioritySubText = new SpannableString(callerPriorityText);
						callerPrioritySubText.setSpan(new ForegroundColorSpan(Color.parseColor("#B71C1C")), 0, callerPriorityText.length(), 0);

						inboxStyle.addLine(callerPrioritySubText);
					}
	
				}
				
			}

			
			// A video call opens its contact.
			if (video){
				// contact is already non-null in this branch, so only a missing uid routes to the
				// contacts tab.
				if((contact == null) ||  (contact.uid == null)){
					final PendingIntent contactListPendingIntent = PendingIntent.getActivity(context, 0, HomeActivityPager.createIntent(context, PagerTab.PagerTabType.TAB_CONTACTS), Intent.FLAG_ACTIVITY_NEW_TASK);
							
					notification.setContentIntent(contactListPendingIntent);
				} else {
					final PendingIntent contactCardPendingIntent = PendingIntent.getActivity(context, 0,ContactCardActivity.createIntent(context,contact.uid), Intent.FLAG_ACTIVITY_NEW_TASK);
					
					notification.setContentIntent(contactCardPendingIntent);
				}
			}
			

		} else {
				
			if(video){
				notification.setContentTitle(context.getString(R.string.notification_missed_video_call_many));				
			} else {
				notification.setContentTitle(context.getString(R.string.notification_missed_call_many));				
			}
			notification.setContentText(String.format(context.getString(R.string.notification_missed_body_count), String.valueOf(missedCallCount)));						
		}
		
		notification.setAutoCancel(true);
		//Update time
		notification.setWhen(System.currentTimeMillis());
		
		// The same id is used every time, so the latest count replaces the earlier notification,
		// and cancelMissedCallNotification removes it by that id.
		notificationManager.notify(784538883, notification.build());
	}

	/**
	 * Cancel all missed call notifications
	 * @param context Activity context.
	 */
	public static void cancelMissedCallNotification(Context context) {
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(784538883);	
	}	
	

	/**
	 * Posts the notification of unread SMS/MMS: one message shows its sender and text (or the MMS
	 * text for an MMS), more show their count. A tap opens the one message's thread, or else the
	 * conversations tab.
	 */
	public static void showSmsNotification(Context context, int unreadCount, boolean isMms, HistoryEntry entry) {
		Log.logDebug(TAG, " showSmsNotification unreadCount: ", unreadCount, " isMms: ", isMms);
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
		notification.setSmallIcon(R.drawable.notification_icon_chat);
		if (unreadCount == 1 && entry != null) {
			Uri uri = new Uri(entry.remoteUri, entry.remoteDisplayName);
			Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), uri);
			String sender = (contact != null && !TextUtils.isEmpty(contact.displayName)) ? contact.displayName : uri.getUsername();
			notification.setContentTitle(sender);
			notification.setContentText(isMms ? context.getString(R.string.notification_new_mms) : entry.content);
		} else {
			notification.setContentTitle(context.getString(R.string.notification_new_sms_many));
			notification.setContentText(String.format(context.getString(R.string.notification_unread_messages_text), String.valueOf(unreadCount)));
		}
		Intent open = HomeActivityPager.createIntent(context, PagerTab.PagerTabType.TAB_HISTORY);
		if (unreadCount == 1 && entry != null && entry.threadId > 0) {
			// One message opens its thread.
			open = new Intent(context, NativeSmsNotificationActivity.class)
					.setData(android.net.Uri.parse("content://mms-sms/conversations/" + entry.threadId));
		}
		final PendingIntent historyPendingIntent = PendingIntent.getActivity(context, 0, open, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setContentIntent(historyPendingIntent);
		notification.setAutoCancel(true);
		notification.setWhen(System.currentTimeMillis());
		// One id for all of them, so the latest count replaces the earlier notification.
		notificationManager.notify(784538884, notification.build());
	}

	/**
	 * Removes the unread SMS/MMS notification.
	 */
	public static void cancelSmsNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(784538884);
	}
}
