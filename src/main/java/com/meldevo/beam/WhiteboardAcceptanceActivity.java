/*
 * Handles an offered whiteboard session. showIncoming either posts a notification whose content
 * and full-screen intents open this activity, or, before Gingerbread, starts the activity
 * directly. The activity reads the session id and initiator URI from its intent, shows the
 * initiator's name and avatar, and plays a sound. Accept passes both values to
 * WhiteBoardInteractiveActivity.startWithSession, which accepts the session there. Decline rejects
 * the session through the session service. Both buttons and onStop cancel the notification with id
 * 53762.
 */
package com.meldevo.beam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.notification.NotificationBuilder;
import com.meldevo.beam.notification.NotificationHelper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.buddylist.Buddy;

/**
 * Lets the user accept or decline an incoming interactive whiteboard session.
 */
public class WhiteboardAcceptanceActivity extends OblafenActivity 
    implements	View.OnClickListener {

    /**
     * Extra keys used by both showIncoming and onCreate, so the two must stay in step.
     */
    private static String SESSION_ID_EXTRA 		= "EXTRA_SESSION_ID";
    private static String INITIATOR_EXTRA    = "EXTRA_SESSION_INITIATOR";

    private Contact contact;
    String initiatorUri;
    private String sessionId;

	/**
	 * Shows the incoming session as a notification, or starts the activity
	 * directly on older platforms.
	 * @param context The context
	 * @param sessionId Id of the incoming session
	 * @param initiatorUri Uri of the session initiator
	 */
	public static void showIncoming(final Context context, 
			final String sessionId,
			final String initiatorUri) {
		
		final Intent intent = new Intent(context, 
				WhiteboardAcceptanceActivity.class);
		intent.putExtra(SESSION_ID_EXTRA, sessionId);
		intent.putExtra(INITIATOR_EXTRA, initiatorUri);
		// NEW_TASK lets a context that is not an activity start it; MULTIPLE_TASK allows a
		// separate task for each launch.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

			final NotificationBuilder builder;
			final Bitmap avatar;
			final String contentText;
			final long when;
			
			// With request code 0 and FLAG_UPDATE_CURRENT, a newer offer overwrites the extras of
			// an earlier pending intent. Only the latest session id is then delivered.
			final PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			final NotificationManager notificationManager = 
					(NotificationManager) context.getSystemService(
							android.content.Context.NOTIFICATION_SERVICE);

			final ContentResolver resolver = context.getContentResolver();

			// The contact's displayName becomes the title below, so this lookup must return a
			// contact.
			final Contact contact = 
					ContactHelper.getContactByAndroidUri(resolver, new Uri(initiatorUri));

			avatar = TimeFormatter.getAvatarForNotification(context, contact);
			
			contentText = context.getString(R.string.whiteBoard_interactif_session);
			
			Log.log("WhiteboardAcceptanceActivity: subtitle =", contentText);
			
			// The time shown is two seconds after now.
			when = System.currentTimeMillis() + 2000;
			
			builder = NotificationHelper.create(context);
			
			builder.setSmallIcon(R.drawable.icon)
				.setLargeIcon(avatar)
				.setContentText(contentText)
				.setTicker(contentText)
				.setContentTitle(contact.displayName)
				.setContentIntent(pendingIntent)
				.setWhen(when);
			
			final Notification notification = builder.build();
			// Reusing the pending intent as the full-screen intent lets the platform open the
			// activity directly rather than only listing the notification.
			notification.fullScreenIntent = pendingIntent;
			// Assigning replaces any flags set by the builder. Auto-cancel removes the
			// notification once it is tapped.
			notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			notification.ledARGB = 0xffffff00;
			// The LED is on for 2000 ms and off for 2000 ms in turn.
			notification.ledOnMS = 2000;
			notification.ledOffMS = 2000;

			// The fixed id lets onClick and onStop cancel this notification, and a later offer
			// replaces an earlier one.
			notificationManager.notify(
					53762, 
					notification);

		} else {

			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.whiteboard_acceptance);

		findViewById(R.id.incomingwb_accept_button).setOnClickListener(this);
		findViewById(R.id.incomingwb_decline_button).setOnClickListener(this);

		final Intent i = getIntent();

		// getExtras is read without a null check, so the intent must be the one built in
		// showIncoming.
		this.sessionId = i.getExtras().getString(SESSION_ID_EXTRA);
		this.initiatorUri = i.getExtras().getString(INITIATOR_EXTRA);

		this.contact = 
			ContactHelper.getContactByAndroidUri(
					getContentResolver(), 
					new Uri(initiatorUri));

		final TextView tv = 
				(TextView) findViewById(R.id.incoming_whiteboard_interaction);

		String text = this.getString(R.string.whiteboard_acceptance_text);

		// The initiator's name is placed before the localized text, separated by a space.
		text = this.contact.displayName + " " + text;
		tv.setText(text);

		SoundEffectController.getInstance().playIMSound(11);
		
		this.bindContact();
	}

	@Override
	public void onClick(View v) {

		NotificationManager notificationManager = 
				(NotificationManager) v.getContext().getSystemService(
						android.content.Context.NOTIFICATION_SERVICE);

		if (v.getId() == R.id.incomingwb_accept_button) {

			// Nothing is accepted here. startWithSession sends action 2, so the interactive screen
			// accepts the session in setupSession.
			WhiteBoardInteractiveActivity.startWithSession(this, this.sessionId, this.initiatorUri);
			notificationManager.cancel(53762);
			finish();
		
		} else if (v.getId() == R.id.incomingwb_decline_button) {
				
			// Declining only rejects the session; no other screen is started.
			OblafenController.getInstance().getSessionService().rejectSession(this.sessionId);
			notificationManager.cancel(53762);
			finish();
		} 
	}	

	/**
	 * {@inheritDoc}
	 * Clean up. 
	 */
	@Override
	public void onStop() {
		

		// onStop also runs after either button finishes the activity and whenever the screen
		// leaves view, so the notification is cancelled in those cases too.
		super.onStop();

		((NotificationManager) UIController.getAppContext().getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).cancel(53762);
	}

	/**
	 * Set up the contact row for the buddy.
	 */
	private void bindContact() {

		final Buddy buddy = ContactHelper.getBuddyForContact(this.contact);

		final ImageView img = (ImageView) findViewById(R.id.contact_row_avatar);
		
		// When no record avatar is found, the generic avatar is shown.
		final Bitmap bitmap = UIController.getContactRecordAvatar(this.contact, 1);

		if (bitmap == null) {
			img.setImageResource(R.drawable.avatar_gen_med);
		} else {
			img.setImageBitmap(bitmap);
		}

		TimeFormatter.refreshContactRow(this, 
				findViewById(R.id.incomingft_top_bar), buddy, contact, false);

		final TextView nameTextView = (TextView) findViewById(R.id.contact_row_name);
		// Set after refreshContactRow, so this colour wins over any colour that call sets.
		nameTextView.setTextColor(getResources().getColor(R.color.text_light_theme));
	}
}
