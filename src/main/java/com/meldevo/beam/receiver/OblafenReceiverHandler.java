/*
 * Turns broadcast intents from the messaging and calling service into user-facing reactions:
 * status-bar notifications, floating chat bubbles, vibration, wake locks and incoming-call,
 * file-transfer or dialog screens. onReceive handles the two end-user message actions immediately.
 * Every other action is posted to the application Handler as a ReceiverTask, or held in
 * queuedIntents until processQueuedIntents drains it through handleAction. handleAction picks one
 * private handler per action, and most handlers choose their reaction from the same inputs:
 * whether the app is in the foreground, whether the keyguard restricts input, and which activity
 * UIController reports as current. Every instance shares the static notificationMap, which each
 * status-bar IM notification call receives and which clearPendingEntries empties.
 */
package com.meldevo.beam.receiver;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.meldevo.beam.AlertActivity;
import com.meldevo.beam.AllowRoamingDialogActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.BeamDialogActivity;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.DialerNativeOverlayActivity;
import com.meldevo.beam.EnrichedCallIncomingActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.GroupChatMembersActivity;
import com.meldevo.beam.IncomingCallWhileOnCSActivity;
import com.meldevo.beam.IncomingFileTransferActivity;
import com.meldevo.beam.IncomingFileTransferSimpleActivity;
import com.meldevo.beam.IncomingSecondaryCallActivity;
import com.meldevo.beam.IncomingVideoOverVowifiActivity;
import com.meldevo.beam.IncomingVideoShareActivity;
import com.meldevo.beam.IncomingVoiceCallActivity;
import com.meldevo.beam.OtaAccessDialogActivity;
import com.meldevo.beam.PreviewActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.SignInServiceActivity;
import com.meldevo.beam.SketchImageIncomingActivity;
import com.meldevo.beam.SketchMapIncomingActivity;
import com.meldevo.beam.SketchSharedIncomingActivity;
import com.meldevo.beam.UserAgreementActivity;
import com.meldevo.beam.UserAgreementConfirmationActivity;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.VideoCallFullscreenActivity;
import com.meldevo.beam.VideoCallPortraitActivity;
import com.meldevo.beam.VideoShareActivity;
import com.meldevo.beam.VideoSharePortraitActivity;
import com.meldevo.beam.WhiteBoardInteractiveActivity;
import com.meldevo.beam.WhiteboardAcceptanceActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.capability.CapabilityHelper;
import com.meldevo.beam.chat.ChatLoader;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.core.MmsHelper;
import com.meldevo.mms.SignInChecker;
import com.meldevo.mms.config.MmsCapabilities;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.mms.transaction.MessagingNotification;
import com.meldevo.service.mms.Content;
import com.meldevo.service.mms.Message;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.Uri;
import oblafen.config.AppSettings;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.MMtelSession;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.utils.ClientVersion;

public class OblafenReceiverHandler
{
	/**
	 * Static, so every instance shares it. It is passed as the last argument to each
	 * TimeFormatter.showStatusBarIMNotification call in this class, and only clearPendingEntries
	 * empties it here. Its keys and values are managed by that callee, not by this class.
	 */
	private static final HashMap notificationMap = new HashMap();
	/**
	 * Holds intents that arrived while no application Handler was available, kept in arrival
	 * order. The initial capacity of 5 is not a limit, because a Vector grows as needed. The queue
	 * is emptied only by processQueuedIntents.
	 */
	private final Vector queuedIntents = new Vector(5);

	/**
	 * The action is compared with equalsIgnoreCase and must match the whole string, so the two
	 * end-user message actions do not overlap. Both run on the caller's thread whether or not the
	 * app is initialized, and they are never queued. The intent must carry an action, because a
	 * null action throws NullPointerException on the first comparison.
	 */
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equalsIgnoreCase("com.oblafen.service.END_USER_MESSAGE"))
		{
			handleUserAgreement(context, intent);
		}
		else if (action.equalsIgnoreCase("com.oblafen.service.END_USER_MESSAGE1.2"))
		{
			handleEndUserConfirmation(context, intent);
		}
		else
		{
			// Stays true unless the app is initialized, its instance is non-null and it has a
			// Handler. Only when all three hold is the intent posted instead of queued.
			boolean queueAtActivity = true;
			BeamApp app = BeamApp.getInstance();
			if (BeamApp.isInitialized())
			{
				app = BeamApp.getInstance();
				if (app != null)
				{
					Handler handler = app.getHandler();
					if (handler != null)
					{
						queueAtActivity = false;
						// post returns at once and the task runs later on the Handler's thread, so
						// onReceive never waits for the work to finish.
						handler.post(new ReceiverTask(this, context, intent));
					}
				}
			}
			// A queued intent is not retried automatically. It waits until some caller invokes
			// processQueuedIntents with a Context, which then passes it straight to handleAction.
			if (queueAtActivity)
			{
				Log.logDebug("OblafenReceiverHandler: onReceive: queueing action=", action);
				this.queuedIntents.add(intent);
			}
		}
	}

	/**
	 * The queue is copied into an array and then cleared, so the loop runs over a fixed snapshot
	 * in arrival order. Intents that onReceive adds while the loop runs stay queued for the next
	 * call. Each intent has its own try block, so an exception from one does not stop the rest.
	 * For example, with three queued intents where the second throws, the first and third are
	 * still handled.
	 */
	public void processQueuedIntents(Context context)
	{
		Log.logDebug("OblafenReceiverHandler: processQueuedIntents");
		Intent intents[] = (Intent[])queuedIntents.toArray(new Intent[queuedIntents.size()]);
		queuedIntents.clear();
		for (Intent intent : intents)
		{
			try
			{
				handleAction(context, intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the action against a chain of known strings, and the first match wins. Most checks
	 * ignore case, but the group-session-ended, provision, group-chat, back-to-call,
	 * outgoing-FT-completed, custom-session, incoming-FT-completed and outgoing-IM-failed actions
	 * use equals and need exact case. An unmatched action is only logged. Any Throwable from a
	 * handler is printed and not rethrown, and the boolean from handleNewHistoryEntry is
	 * discarded.
	 */
	void handleAction(Context context, Intent intent)
	{
		String action = intent.getAction();
		Log.logDebug("OblafenReceiverHandler: onReceive: action=", action);
		try
		{
			if (action.equalsIgnoreCase("com.oblafen.service.mmtel.INCOMING_VOICE_CALL"))
			{
				Log.logDebug("OblafenReceiverHandler: action == ACTION_INCOMING_VOICE_CALL");
				handleIncomingVoiceCall(context, intent);
			}
			else if (action.equalsIgnoreCase("com.oblafen.service.mmtel.INCOMING_VIDEO_CALL"))
			{
				Log.logDebug("OblafenReceiverHandler: action == ACTION_INCOMING_VIDEO_CALL");
				handleIncomingVideoCall(context, intent);
			}
			else if (action.equalsIgnoreCase("com.oblafen.service.history.NEW_HISTORY_ENTRY"))
				handleNewHistoryEntry(context, intent);
			else if (action.equalsIgnoreCase("com.oblafen.service.history.HISTORY_UPDATED"))
				handleHistoryUpdated(context, intent);
			else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_FT_SESSION"))
				handleIncomingFtSession(context, intent);
			else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_IM_SESSION"))
				handleIncomingImSession(context, intent);
			else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_VIDEO_SHARE"))
				handleIncomingVideoShare(context, intent);
			else if (action.equalsIgnoreCase("com.oblafen.service.presence.WATCHER_UPDATE"))
				handleWatcherUpdate(context);
			else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_VOICEMAIL_INDICATOR"))
				handleVoicemailIndicator(context, intent);
			else if (action.equalsIgnoreCase("com.oblafen.service.ASYNC_ERROR"))
				handleAsyncError(context, intent);
			else if (action.equals("com.oblafen.service.im.GROUP_IM_SESSION_ENDED"))
				handleGroupImSessionEnded(context, intent);
			else if (action.equals("com.oblafen.service.provision.INCOMING_PROVISION"))
				handleProvision(context, intent);
			else if (action.equals("com.oblafen.service.im.INCOMING_GROUP_CHAT"))
				handleIncomingGroupChat(context, intent);
			else if ("com.oblafen.service.mmtel.call.back.to.call".equals(action))
				handleBackToCall(context, intent);
			else if ("com.oblafen.service.im.OUTGOING_FT_COMPLETED".equals(action))
				handleOutgoingFtCompleted(context, intent);
			else if ("com.oblafen.service.session.INCOMING_SESSION".equals(action))
				handleCustomSession(context, intent);
			else if ("com.oblafen.service.im.INCOMING_FT_COMPLETED".equals(action))
				handleIncomingFtCompleted(context, intent);
			else if ("com.oblafen.service.im.ACTION_OUTGOING_IM_FAILED".equals(action))
				handleOutgoingImFailed(context, intent);
			else if (action.equalsIgnoreCase("com.oblafen.service.history.HISTORY_REFRESH"))
				handleHistoryRefresh(context, intent);
			else if (action.equalsIgnoreCase("com.oblafen.service.sms.SMS_RECEIVED"))
				handleSmsReceived(context, intent);
			else if (action.equalsIgnoreCase("com.oblafen.service.mms.MMS_RECEIVED"))
				handleMmsReceived(context, intent);
			else if (action.equalsIgnoreCase("com.meldevo.beam.COMPRESSED_VIDEO"))
				handleVideoCompressed(context, intent);
			else
			{
				Log.logDebug("OblafenReceiverHandler: action == unknown");
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only a current PreviewActivity or FileTransferActivity receives the new path. Any other
	 * non-null activity ignores the event without logging, and the log line is written only when
	 * no activity is current. The "filepath" extra is passed on as read, including null.
	 */
	private void handleVideoCompressed(Context context, Intent intent)
	{
		Activity activity = UIController.getCurrentActivity();
		if (activity != null)
		{
			String path = intent.getStringExtra("filepath");
			if ((activity instanceof PreviewActivity))
				((PreviewActivity)activity).updateImagePath(path);
			else if ((activity instanceof FileTransferActivity))
				((FileTransferActivity)activity).onVideoCompressed(path);
		}
		else
		{
			Log.log(new Object[] {
				"OblafenReceiverHandler: handleVideoCompressed: Wrong activity ongoing"
			});
		}
	}

	/**
	 * The "intent" extra wraps the platform SMS intent, and "threadId" defaults to 0 when it is
	 * missing. Nothing happens unless that wrapped intent is present and SignInChecker reports the
	 * user signed in. Telephony.Sms.Intents.getMessagesFromIntent rebuilds one SmsMessage per PDU,
	 * so a multipart message arrives as several parts.
	 */
	private void handleSmsReceived(Context context, Intent intent)
	{
		Intent msgIntent = (Intent)intent.getParcelableExtra("intent");
		long threadId = intent.getLongExtra("threadId", 0L);
		if ((msgIntent != null) && (SignInChecker.isSignedIn(context)))
		{
			SmsMessage smsMessage[] = Telephony.Sms.Intents.getMessagesFromIntent(msgIntent);
			if ((smsMessage != null) && (smsMessage.length > 0))
			{
				// The sender is read from the first SmsMessage; the entry's text joins every part's body.
				SmsMessage message = smsMessage[0];
				String sender = message.getOriginatingAddress();
				StringBuilder body = new StringBuilder();
				// Parts with a null body are skipped. For example, parts "Hel", null and "lo"
				// produce the body "Hello".
				for (SmsMessage part : smsMessage)
				{
					if (part.getMessageBody() != null)
						body.append(part.getMessageBody());
				}
				HistoryEntry entry = new HistoryEntry(body.toString(), HistoryEntry.TYPE_IM);

				// The number is first normalized by formatNumberForRcs and then turned into a SIP
				// URI. If formatToSipUri throws, the normalized number is prefixed with "phone:",
				// so "12345" becomes "phone:12345". The entry is marked incoming and is stamped
				// with the receive time, not the send time.
				sender = UIController.formatNumberForRcs(context, sender);
				String uPhone="";
				try
				{
					uPhone = ContactHelper.formatToSipUri(sender);
				}catch(Exception e)
				{
					e.printStackTrace();
					uPhone="phone:"+sender;
				}
				entry.remoteUri =uPhone;
				entry.isOutgoing = false;
				entry.timestamp = System.currentTimeMillis();
				// Set to 10, the same errorCode value that handleMmsReceived gives its entries.
				entry.errorCode = 10;
				entry.threadId = threadId;
				boolean isAppInForGround = UIController.isAppInForeground();
				
				// The floating chat and the notification are decided separately, so both can
				// appear. The floating chat needs a locked keyguard or the app in the background.
				// The notification is skipped only while this thread is the one on screen.
				boolean isInKeyguardRestrictedMode = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
				if ((isInKeyguardRestrictedMode) || (!isAppInForGround))
				{
					UIController.showFloatingChat(true, null, entry);
				}
				// No notification for the thread on screen.
				if (!MessagingNotification.isActiveThread(threadId))
					BeamNotifications.showSmsNotification(context, 1, false, entry);
			}
		}
	}

	/**
	 * The thread's "remoteUri" extra goes through the same normalize-then-SIP-URI conversion as
	 * the SMS sender, with the same "phone:" fallback. The last element of MmsHelper's list for
	 * the thread is treated as the new message. An empty list ends the method with no UI.
	 */
	private void handleMmsReceived(Context context, Intent intent)
	{
		long threadId = intent.getLongExtra("threadId", 0L);
		String remoteUri = intent.getStringExtra("remoteUri");
		
		remoteUri = UIController.formatNumberForRcs(context, remoteUri);
		String uPhone="";
		try
		{
			uPhone = ContactHelper.formatToSipUri(remoteUri);
		}catch(Exception e)
		{
			e.printStackTrace();
			uPhone="phone:"+remoteUri;
		}
		remoteUri=uPhone;
		
		ArrayList mmsList = MmsHelper.getMmsList(context, String.valueOf(threadId));
		if (mmsList.size() > 0)
		{
			Message message = (Message)mmsList.get(mmsList.size() - 1);
			message.loadContent();
			HistoryEntry entry = null;
			// An entry is built only for a downloaded message or one whose status is 8. Otherwise
			// entry stays null, and the later checks then show neither a floating chat nor a
			// notification.
			if ((message.isDownloaded()) || (message.getStatus() == 8))
			{
				entry = new HistoryEntry();
				Content media = message.getMediaContent();
				Content smil = message.getTextContent();
				// The media kinds are checked in order: image, then video, then audio, then vCard,
				// and the first non-null URI fills content and mimeType. A vCard also drops the
				// text part by setting smil to null, so no text is attached to it.
				if (media != null)
				{
					if (media.getImageUri() != null)
					{
						entry.content = media.getImageUri().toString();
						entry.mimeType = "image";
					}
					else if (media.getVideoUri() != null)
					{
						entry.content = media.getVideoUri().toString();
						entry.mimeType = "video";
					}
					else if (media.getAudioUri() != null)
					{
						entry.content = media.getAudioUri().toString();
						entry.mimeType = "audio";
					}
					else if (media.getVCardUri() != null)
					{
						Log.log(new Object[] {"MMS loadUsingMessageFromNative: VCard" });
						entry.content = media.getVCardUri().toString();
						entry.mimeType = "text/x-vcard";
						smil = null;
					}
				}
				else if ((!ChatLoader.isDownloaded(message.getMessageType())) && (!MmsCapabilities.getInstance().isSupported()))
				{
					entry.content = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, message.getId()).toString();
				}

				// a text-only MMS has no media content
				if ((smil != null) && ((media == null) || (media.getVCardUri() == null)))
				{
					// The text part is stored in resumeToken, not in content. A text-only MMS
					// therefore has a null content and a null mimeType.
					entry.resumeToken = smil.getText();
				}
				// Every MMS entry is typed TYPE_FILE_TRANSFER. The Message object itself travels
				// as payload, and its status is copied into extraFlags.
				entry.type = HistoryEntry.TYPE_FILE_TRANSFER;
				entry.remoteUri = remoteUri;
				entry.remoteDisplayName = null;
				entry.isOutgoing = message.isOutgoing();
				entry.isRead = message.isRead();
				entry.timestamp = message.getDate().getTime();
				entry.errorCode = 10;
				entry.threadId = threadId;
				entry.payload = message;
				entry.extraFlags = message.getStatus();
			}
			boolean isInForeground = UIController.isAppInForeground();
			boolean isInKeyguardRestrictedMode = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
			if (((isInKeyguardRestrictedMode) || (!isInForeground)) && (entry != null))
			{
				UIController.showFloatingChat(true, null, entry);
			}
			// No notification for the thread on screen.
			if ((entry != null) && (!MessagingNotification.isActiveThread(threadId)))
				BeamNotifications.showSmsNotification(context, 1, true, entry);
		}
	}

	/**
	 * Only a current ChatActivity reloads its history. With any other activity, or none, the
	 * action has no effect.
	 */
	private void handleHistoryRefresh(Context context, Intent intent)
	{
		Activity activity = UIController.getCurrentActivity();
		if ((activity instanceof ChatActivity))
			((ChatActivity)activity).loadHistory();
	}

	/**
	 * Acts only when "messageId" is present and "errorCode" is -10, which a missing extra,
	 * defaulting to 0, never matches. The failed message is looked up as a TYPE_IM history entry
	 * by its id. If no entry is found, nothing happens.
	 */
	private void handleOutgoingImFailed(Context context, Intent intent)
	{
		String messageId = intent.getStringExtra("messageId");
		int errorCode = intent.getIntExtra("errorCode", 0);
		if ((messageId != null) && (errorCode == -10))
		{
			HistoryEntry entry = HistoryHandler.getEntryByTypeAndMsgId(context.getContentResolver(), HistoryEntry.TYPE_IM, messageId, null);
			if (entry != null)
			{
				Uri remoteProfile = new Uri(entry.remoteUri, entry.remoteDisplayName);
				Activity activity = UIController.getCurrentActivity();
				boolean isNoResponseReceived = true;
				// A one-to-one match is tested by passing a null contribution id to isChatWith.
				// When the open chat is with this peer, the chat refreshes the peer's capabilities
				// and its message statuses and shows its undelivered dialog itself.
				if ((activity instanceof ChatActivity))
				{	
					ChatActivity chatActivity = (ChatActivity)activity;
					
					String contributionId = null;
										
					boolean flag = chatActivity.isChatWith(remoteProfile, contributionId);
					if (flag)
					{
						isNoResponseReceived = false;						
						ContactHelper.refreshServiceCaps(remoteProfile);						
						chatActivity.refreshStatuses();
						chatActivity.showUndeliveredDialog(true);
					}
				}
				// notify the user only when the open chat screen did not take the failure
				if(isNoResponseReceived)
				{
					// This branch runs when no chat screen with this peer took the failure. It
					// acquires a wake lock with 5000, vibrates with 500, and shows the timed-out
					// notification for the contact resolved from the entry's URI and display name.
					Context appContext = UIController.getAppContext();
					KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
					Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(entry.remoteUri, entry.remoteDisplayName));
					TimeFormatter.acquireWakeLock(appContext, 5000);
					UIController.vibrate(500);
					TimeFormatter.showMessageTimedOutNotification(contact, entry);
				}
			}
		}
	}

	/**
	 * The MIME type comes from intent.getType(), and the session data comes from the Bundle stored
	 * under "Bundle". That bundle must be present, because its keys are read before any type
	 * check. Four content types are recognized and any other type is ignored. Only the whiteboard
	 * branch uses the initiator, and it acquires a wake lock only while the keyguard restricts
	 * input. The featureTag value is only logged.
	 */
	private void handleCustomSession(Context context, Intent intent)
	{
		String contentType = intent.getType();
		Log.log(intent);
		Log.log("OblafenReceiver: handleCustomSession: intent = ", intent);
		Bundle bundle = intent.getBundleExtra("Bundle");
		String sessionId = bundle.getString("sessionId");
		String remoteUri = bundle.getString("initiator");
		String tag = bundle.getString("featureTag");
		
		if ("application/vnd.summit.whiteboard".equals(contentType))
		{
			Log.log("OblafenReceiver:handleCustomSession: tag=", tag);
			if (((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()){
				TimeFormatter.acquireWakeLock(context, 5000);}
			UIController.vibrate(500);
			WhiteboardAcceptanceActivity.showIncoming(context, sessionId, remoteUri);
		}
		else if ("application/vnd.summit.sketch.share".equals(contentType))
		{
			UIController.vibrate(500);
			SketchSharedIncomingActivity.start(context, sessionId);
		}
		else if("application/vnd.summit.sketch.map".equals(contentType))
		{
			UIController.vibrate(500);
			SketchMapIncomingActivity.start(context, sessionId);		
		}
		else if("application/vnd.summit.sketch.image".equals(contentType))
		{
			UIController.vibrate(500);
			SketchImageIncomingActivity.start(context, sessionId);		
		}
	}

	/**
	 * Does nothing below API level 16 (JELLY_BEAN). The transfer is looked up by "session_id" in
	 * the "ft2" file transfer service. Any exception, including one from a missing info object, is
	 * printed and the method returns quietly.
	 */
	private void handleIncomingFtCompleted(Context context, Intent intent)
	{
		String sessionId = intent.getStringExtra("session_id");
		Log.log(new Object[]{ "OblafenReceiver: onFileTransferComplete ft incomming "});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			Activity activeActivity = UIController.getCurrentActivity();
			Log.log(new Object[] {
				"OblafenReceiver: hangleIncomingFTCompleted: showAutoAcceptFileTransferNotificationBigPicture"
			});

			try
			{
				boolean isHandledByChat = false;
				OblafenController controller = OblafenController.getInstance();
				FileTransferService ftService = (FileTransferService)controller.getService("ft2");
				FileTransferInfo smartFtInfo = ftService.getFileTransferInfo(sessionId);
				boolean isInRestrictedKeyguard = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
				Uri remoteProfile = new Uri(smartFtInfo.remoteUri,smartFtInfo.remoteDisplayName);
				
				Log.logDebug("OblafenReceiver: hangleIncomingFTCompleted: remoteUri=", smartFtInfo.remoteUri, 
						", isGroupChat=", Boolean.valueOf(smartFtInfo.isGroupChat));
				// A group transfer matches the open chat by its contribution id, while a
				// one-to-one transfer passes null so the chat compares the peer only. The
				// auto-accept notification appears when the keyguard restricts input or the chat
				// is not with this sender. The floating transfer view is added only when the app
				// is in the background.
				if ((activeActivity != null) && ((activeActivity instanceof ChatActivity)))
				{
					String contributionId = null;

					if (smartFtInfo.isGroupChat){
						contributionId = smartFtInfo.contributionId;}
					isHandledByChat = ((ChatActivity)activeActivity).isChatWith(remoteProfile,	contributionId);
				}
				if (isInRestrictedKeyguard || (!isHandledByChat))
				{		
							TimeFormatter.showAutoAcceptFileTransferNotification(context,smartFtInfo);
							boolean isInForeground = UIController.isAppInForeground();
							 if(!isInForeground)
							 {
									UIController.showFloatingFileTransfer(true, smartFtInfo);
							 }
					}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Requires both "contribId" and "initiator" extras, and returns silently if either is missing,
	 * while "subject" may be null. A wake lock is taken only while the keyguard restricts input.
	 * The invitation notification and the vibration happen every time, and the notification is
	 * keyed by the contribution id that handleGroupImSessionEnded later clears.
	 */
	private void handleIncomingGroupChat(Context context, Intent intent)
	{
		String contributionId = intent.getStringExtra("contribId");
		String remoteUri = intent.getStringExtra("initiator");
		String subject = intent.getStringExtra("subject");
		if ((contributionId == null) || (remoteUri == null))
			return;
		Activity activity =UIController.getCurrentActivity();
		Log.logDebug(new Object[] { "OblafenReceiverHandler: handleIncomingGroupChat: called: isInForeground ", Boolean.valueOf(UIController.isAppInForeground()) });
		Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(remoteUri));
		Context appContext = UIController.getAppContext();
		boolean isInRestrictedKeyguard = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		HistoryEntry entry = new HistoryEntry();
		entry.type=HistoryEntry.TYPE_CONTACT;
		entry.content2=contributionId;
		if (isInRestrictedKeyguard)
		{
			TimeFormatter.acquireWakeLock(appContext,	5000);
		}
		TimeFormatter.showGroupChatInvitationNotification(context, contributionId, subject, contact);
		UIController.vibrate(500);
	}

	/**
	 * With no active call, the in-call notification is only refreshed. With an active call, a
	 * video call that the call manager cannot unhold posts a pending message from the
	 * R.string.beamdialog_call_cannot_be_resumed resource. Otherwise the call screen opens from
	 * the current activity with false when the app is in the foreground, or from the given context
	 * with true when it is not.
	 */
	private void handleBackToCall(Context context, Intent intent)
	{
		try
		{
			boolean isInCall = VoiceCallHandler.getInstance().isCallActive();
			Log.log(new Object[] { "OblafenReceiverHandler: handleBackToCall: isInCall=", Boolean.valueOf(isInCall) });
			if (isInCall)
			{
				boolean isInForeground = UIController.isAppInForeground();
				MMtelSession session = VoiceCallHandler.getInstance().getForegroundSession();
				// A nonzero video media type counts as a video call, the same test that
				// onDisplayIncomingVoiceCallDialog applies to a ringing session.
				boolean isVideoCall = session.getVideoMediaType() != 0;
				Log.log(new Object[] { "OblafenReceiverHandler: handleBackToCall: isInForground=", Boolean.valueOf(isInForeground), ", isVideoCall=", Boolean.valueOf(isVideoCall) });
				if ((isVideoCall) && (!VoiceCallHandler.getCallManager().canUnholdCall(session.getSessionId())))
				{
					UIController.postPendingTask(context.getResources().getString(R.string.beamdialog_call_cannot_be_resumed), true, true);
				}
				else if (isInForeground)
				{
					TimeFormatter.openCallScreen(UIController.getCurrentActivity(), false);
				}
				else
				{
					TimeFormatter.openCallScreen(context, true);
				}
			}
			else
			{
				BeamNotifications.refreshInCallNotification(context);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the "action" extra. Only "new_request" leads to any UI, and an unknown value
	 * is logged. The keyguard and foreground states are read up front so that the new_request
	 * branch can log and use them.
	 */
	private void handleProvision(Context context, Intent intent)
	{
		String action = intent.getStringExtra("action");
		boolean isInRestrictedKeyguardMode = false;
		boolean isInForeground = false;

		Log.logDebug(new Object[] { "OblafenReceiverHandler: handlerProvision : action", action });
		isInRestrictedKeyguardMode = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		isInForeground = UIController.isAppInForeground();
		if ("found".equals(action))
		{
		}
		else if ("result".equals(action))
		{
			String result = intent.getStringExtra("result");
			if ("complete".equals(result))
			{
			}
			else if ("failed".equals(result))
				intent.getIntExtra("reason", -1);
		}
		else if ("new_request".equals(action))
		{
			Log.logDebug(new Object[] { "OblafenReceiverHandler: handlerProvision : action: new_request isScreenOff : ", Boolean.valueOf(isInRestrictedKeyguardMode), 
					" isAPPforground ", 
					Boolean.valueOf(isInForeground) });

			// With no pending provisioning request, the method returns without showing anything.
			// Dialog 3 is scheduled only when the keyguard is open and the app is in the
			// foreground. Otherwise a provisioning notification, a wake lock and a vibration are
			// used instead.
			ProvisioningDevice request = OblafenController.getInstance().getProvisioningService().getProvisioningRequest();
			if (request == null)
				return;
			if ((!isInRestrictedKeyguardMode) && (isInForeground))
				BeamDialogActivity.scheduleDialog(context,true,3, null);
			else
			{
				BeamNotifications.showProvisioningNotification(context, request);
				TimeFormatter.acquireWakeLock(context, 5000);
				UIController.vibrate(500);
			}
		}
		else
		{
			Log.logDebug(new Object[] { "OblafenReceiverHandler: handlerProvision : unexpected", action });
		}
	}

	/**
	 * The branches are checked in order. A message with purpose 3 and errorCode 12 opens the
	 * roaming dialog, with true when no activity is current and false when one is. With no
	 * activity, the agreement screen starts from the context with its first flag true. A current
	 * SignInServiceActivity skips purpose 3. When signed in, purpose 3 is dropped and others are
	 * shown. For example, purpose 3 with errorCode 5, signed in, over ChatActivity shows nothing.
	 */
	private void handleUserAgreement(Context context, Intent intent)
	{
		EndUserMessage msg = (EndUserMessage)intent.getParcelableExtra("message");
		if (msg == null)
		{
			Log.logDebug("OblafenReceiverHandler: handleUserAgreement, msg is null");
		}
		else
		{
			Activity activity = UIController.getCurrentActivity();
			if ((msg.purpose == 3) && (msg.errorCode == 12))
			{
				if (activity == null)
				{
					AllowRoamingDialogActivity.startRoamingDialog(context,true);
				}
				else
				{
					AllowRoamingDialogActivity.startRoamingDialog(activity,false);
				}
			}
			else if (activity == null)
			{
				UserAgreementActivity.start(context, msg, true, false);
			}
			else if ((activity instanceof SignInServiceActivity) && (msg.purpose == 3))
			{		
				Log.logDebug("OblafenReceiverHandler: handleUserAgreement, ignore, error will be handled by SignInServiceActivity");
			}	
			else if (SignInChecker.isSignedIn(context))
			{
				if (msg.purpose != 3)
					UserAgreementActivity.start(activity, msg, false, false);
			}			
			else
			{
				UserAgreementActivity.start(activity, msg, false, false);
			}
		}
	}

	/**
	 * Follows the same pattern as handleUserAgreement without the purpose checks. The confirmation
	 * is shown from the context with true when no activity is current, and from the current
	 * activity with false otherwise.
	 */
	private void handleEndUserConfirmation(Context context, Intent intent)
	{
		EndUserConfirmation msg = (EndUserConfirmation)intent.getParcelableExtra("message");
		if (msg == null)
		{
			Log.logDebug("OblafenReceiverHandler: handleEndUserConfirmation, msg is null");
		}
		else
		{
			Activity activity = UIController.getCurrentActivity();
			if (activity == null)
			{
				UserAgreementConfirmationActivity.show(context, msg, true, false);
			}
			else
			{
				UserAgreementConfirmationActivity.show(activity, msg, false, false);
			}
		}
	}

	/**
	 * A missing "state" extra becomes -1, which never equals the state 1 that
	 * onVideoShareStateChanged acts on, and a missing "is_incoming" extra becomes false.
	 */
	private void handleIncomingVideoShare(Context context, Intent intent)
	{
		int state = intent.getIntExtra("state", -1);
		boolean isIncoming = Boolean.valueOf(intent.getBooleanExtra("is_incoming", false)).booleanValue();
		onVideoShareStateChanged(isIncoming, state);
	}

	/**
	 * Reads "session_id" and "is_group_chat", which defaults to false, and passes both to
	 * onImSession.
	 */
	private void handleIncomingImSession(Context context, Intent intent)
	{
		String sessionId = intent.getStringExtra("session_id");
		boolean isGroupChat = intent.getBooleanExtra("is_group_chat", false);
		onImSession(context, sessionId, isGroupChat);
	}

	/**
	 * Resolves the session id to a FileTransferInfo through the "ft2" service and hands it to
	 * onDisplayIncomingFileTransferDialog. Any lookup or display exception is printed and
	 * swallowed.
	 */
	private void handleIncomingFtSession(Context context, Intent intent)
	{
		String sessionId = intent.getStringExtra("session_id");
		try
		{
			FileTransferService ftService = (FileTransferService)OblafenController.getInstance().getService("ft2");
			FileTransferInfo info = ftService.getFileTransferInfo(sessionId);
			onDisplayIncomingFileTransferDialog(context, info);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same "ft2" lookup as the incoming case and always shows the completion notification
	 * for the outgoing transfer.
	 */
	private void handleOutgoingFtCompleted(Context context, Intent intent)
	{
		String sessionId = intent.getStringExtra("session_id");
		try
		{
			OblafenController controller = OblafenController.getInstance();
			FileTransferService ftService = (FileTransferService)controller.getService("ft2");
			FileTransferInfo info = ftService.getFileTransferInfo(sessionId);
			TimeFormatter.showCompleteFileTransferNotification(context,	info);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shares onDisplayIncomingVoiceCallDialog with the voice action and differs only in passing
	 * isVideo as true.
	 */
	private void handleIncomingVideoCall(Context context, Intent intent)
	{
		String remoteUri = intent.getStringExtra("remote_uri");
		onDisplayIncomingVoiceCallDialog(context, remoteUri, true);
	}

	/**
	 * Returns true when the "entry" extra is missing and otherwise returns whatever
	 * onNewHistoryEntry reports. handleAction, which is the caller here, ignores the returned
	 * value.
	 */
	private boolean handleNewHistoryEntry(Context context, Intent intent)
	{
		boolean displayInfo = true;
		HistoryEntry entry = (HistoryEntry)intent.getParcelableExtra("entry");
		if (entry == null)
		{
			Log.logDebug("OblafenReceiverHandler: handleNewHistoryEntry, entry == null");
			displayInfo = true;
		}
		else
		{
			displayInfo = onNewHistoryEntry(context, entry);
		}
		return displayInfo;
	}

	/**
	 * The default of -1 makes a missing "rowId" fail the check, and the controller must be online.
	 * The row is read back with the local user's URI and passed to the controller listener's
	 * onHistoryEntryUpdated. A row that is not found is ignored.
	 */
	private void handleHistoryUpdated(Context context, Intent intent)
	{
		long rowId = intent.getLongExtra("rowId", -1L);
		if ((rowId > -1L) && (OblafenController.isOnline()))
		{
			ContentResolver resolver = context.getContentResolver();
			OblafenController controller = OblafenController.getInstance();
			String localUri = controller.getLocalUserUri();
			HistoryEntry entry = HistoryHandler.getEntryById(resolver, rowId, localUri);
			if (entry != null)
			{
				OblafenController.getInstance().getListener().onHistoryEntryUpdated(entry);
			}
		}
	}

	/**
	 * Same path as the video action, with isVideo set to false.
	 */
	private void handleIncomingVoiceCall(Context context, Intent intent)
	{
		String remoteUri = intent.getStringExtra("remote_uri");
		onDisplayIncomingVoiceCallDialog(context, remoteUri, false);
	}

	private void handleWatcherUpdate(Context context)
	{
		TimeFormatter.refreshStatusBarPresenceNotification();
	}

	/**
	 * A missing "count" becomes 0, and the "info" extra is passed on as the callback URI, null
	 * included.
	 */
	private void handleVoicemailIndicator(Context context, Intent intent) {
		int count = intent.getIntExtra("count", 0);
		String callbackUri = intent.getStringExtra("info");
		onPendingVoicemailIndicator(count, callbackUri);
	}

	/**
	 * Handles error codes 1, 2 and 3. Code 1 opens OtaAccessDialogActivity with false. Code 2
	 * shows a sign-in error only when SignInServiceActivity is current. Code 3 runs
	 * checkClientVersion. Any other code, including 0 for a missing extra, is only logged.
	 */
	private void handleAsyncError(Context context, Intent intent)
	{
		Activity activity;
		int errorCode = intent.getIntExtra("error_code", 0); 
		Log.logDebug(new Object[] { "OblafenReceiverHandler: handleAsyncError: errorCode=", Integer.valueOf(errorCode) });
		activity = UIController.getCurrentActivity();
		if (errorCode == 1)
		{
			OtaAccessDialogActivity.start(context,false);
		}
		else if (errorCode == 2)
		{
			if ((activity instanceof SignInServiceActivity))
				((SignInServiceActivity)activity).showSignInError();
		}
		else if (errorCode == 3)
			checkClientVersion();
	}
	
	/**
	 * The version comes from the connector's IMS SDK. A null version or a status equal to "ok" in
	 * any case shows nothing. Otherwise the alert appears when the build config has
	 * isUpgradeMandatory set or the status is "upgrade-optional". For example, status
	 * "upgrade-optional" with the config flag off shows the alert, while any other non-ok status
	 * with the flag off shows nothing.
	 */
	private void checkClientVersion() 
	{
		try 
		{
			ClientVersion clientVersion = BeamApp.getInstance().getConnector().getImsSdk().getClientVersion();
			
			if ((clientVersion != null) && (!"ok".equalsIgnoreCase(clientVersion.status)))			
			{				
				boolean isMandatory = false;				
				boolean isBuildMandatory = BeamApp.getConfig().isUpgradeMandatory;				
				
				if(isBuildMandatory)					
					isMandatory = true;				
				
				else if("upgrade-optional".equalsIgnoreCase(clientVersion.status))					
					isMandatory = true;							
				
				if(isMandatory)				
				{										
					// resumeActivityOnDismiss stays true only when no activity is current and the
					// application context starts the alert. Over a live activity it is set to
					// false. Alert type 3 carries the ClientVersion as a Serializable.
					boolean resumeActivityOnDismiss = true;									
					// show alert directly on top of current activity					
					Activity activity = UIController.getCurrentActivity();					
					Context context = null;					
					if (activity == null)					
					{						
						context = UIController.getAppContext();				
					}				
					else
					{
						resumeActivityOnDismiss = false;
						context = activity;
					}
					
					AlertActivity.startWithSerializable(context,3,clientVersion,	
							resumeActivityOnDismiss,false);							
				}						
		}				
	}		
		catch (Exception e) 
		{			
			e.printStackTrace();		
		}	
	}

	private void handleGroupImSessionEnded(Context context, Intent intent)
	{
		// The "session_id" extra here is the contribution id that keyed the invitation
		// notification, so clearing it removes that group's invitation.
		String contributionId = intent.getStringExtra("session_id");
		if (contributionId != null)
		{
			TimeFormatter.clearGroupChatInvitationNotification(context, contributionId);
		}
	}

	/**
	 * Three cases are handled in order. When the keyguard restricts input, it wakes the device,
	 * notifies, shows the floating chat, vibrates and returns false without asking any screen. In
	 * the foreground, a ChatActivity or GroupChatMembersActivity gets the first chance to take the
	 * entry. In the background, it notifies, shows the floating chat and vibrates. A members
	 * screen that takes the message suppresses the notification, but the method still returns
	 * false.
	 */
	public boolean onDisplayIncomingGroupChatMsgDialog(Context context, HistoryEntry entry,boolean isMyOwnMessage)
	{
		boolean isHandled = false;
		boolean isChatScreenOpen = false;
		boolean isChatMembersScreenOpen = false;

		Activity currentActivity = UIController.getCurrentActivity();
		isChatScreenOpen = currentActivity instanceof ChatActivity;
		isChatMembersScreenOpen = currentActivity  instanceof GroupChatMembersActivity;		
		boolean isInForeground = UIController.isAppInForeground();
		Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingGroupChatMsgDialog: called!: isChatScreenOpen =", 
				Boolean.valueOf(isChatScreenOpen), ", isChatMembersScreenOpen=", 
				Boolean.valueOf(isChatMembersScreenOpen),"isInForeground ", Boolean.valueOf(isInForeground) });
		Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(entry.remoteUri, entry.remoteDisplayName));
		Context appContext = UIController.getAppContext();
		boolean isInKeyguardRestrictedMode = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		if (isInKeyguardRestrictedMode) 
		{
			TimeFormatter.acquireWakeLock(appContext, 5000);
			TimeFormatter.showStatusBarIMNotification(contact, entry, notificationMap);
			UIController.showFloatingChat(true, contact, entry);
			UIController.vibrate(500);
			return false;
		}
		else if(isInForeground)
		{
			if (isChatScreenOpen)
			{
					isHandled = ((ChatActivity)currentActivity).onNewChatHistoryEntry(entry);
			}	
			else if(isChatMembersScreenOpen)
			{
				isHandled =  ((GroupChatMembersActivity)currentActivity).isSameSession(contact, entry);
			}		
			if(!isHandled)
			{
				// When isMyOwnMessage is true the notification appears even over a chat screen.
				// When it is false, a chat screen that declined the entry gets no notification.
				// onNewHistoryEntry always passes true.
				if(isMyOwnMessage)
					TimeFormatter.showStatusBarIMNotification(contact, entry, notificationMap);
				else if(!isChatScreenOpen)
					TimeFormatter.showStatusBarIMNotification(contact, entry, notificationMap);
			}
		}
		else
		{
			TimeFormatter.showStatusBarIMNotification(contact, entry, notificationMap);
			UIController.showFloatingChat(true, contact, entry);
			UIController.vibrate(500);
		}
		// only a message taken by the chat screen is reported as handled
		return isChatScreenOpen && isHandled;
	}

	/**
	 * Returns true only when a foreground ChatActivity accepts the entry. A current activity
	 * implementing ActivityCallbacks with default mode 1, 2 or 3, or a
	 * DialerNativeOverlayActivity, sets preferStatusWithPopUpDialog. That flag only adds a
	 * vibration to the foreground notification.
	 */
	public boolean onDisplayIncomingChatMsgDialog(Context context, HistoryEntry entry)
	{
		boolean isHandled = false;
		boolean isActivitySwitchPopUp = false;
		
		Activity currentActivity = UIController.getCurrentActivity();
		boolean isChatScreenOpen = currentActivity instanceof ChatActivity;
		boolean isCallPopUp=currentActivity instanceof VideoCallFullscreenActivity;
		boolean isPortraitCallPopUp=currentActivity instanceof VideoCallPortraitActivity;
		boolean isIncomingFileTransPopUp=currentActivity instanceof IncomingFileTransferSimpleActivity;
		boolean preferStatusWithPopUpDialog = currentActivity instanceof DialerNativeOverlayActivity;
		if(currentActivity != null && (currentActivity instanceof ActivityCallbacks))
		{
			int behaviour = ((ActivityCallbacks)currentActivity).getDefaultMode();
			Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: function: ", Integer.valueOf(behaviour) });
			switch(behaviour)
			{ 
				case 2: 
				case 1: 
				case 3: 
					isActivitySwitchPopUp = true; 
					preferStatusWithPopUpDialog = true; 
					break; 
			} 
		}
		boolean isDialerPopUp = isActivitySwitchPopUp | currentActivity instanceof DialerNativeOverlayActivity;
		boolean isInForeground = UIController.isAppInForeground();
		Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: preferStatusWithPopUpDialog: ", Boolean.valueOf(preferStatusWithPopUpDialog), 
		" isChatScreenOpen : ", Boolean.valueOf(isChatScreenOpen), " isInForeground ", Boolean.valueOf(isInForeground) });
		// Blocking is checked by remote URI. A blocked sender gets no notification, vibration or
		// floating chat in any branch, but a foreground ChatActivity is still offered the entry.
		boolean isBlockedUser = OblafenController.getInstance().getMessagingService().isBlockedUri(entry.remoteUri);
		Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: isInForeground 1: ", Boolean.valueOf(isInForeground), ", isBlockedUser=", Boolean.valueOf(isBlockedUser) });
		if (isInForeground)
		{
			Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: current activity : ", currentActivity });
		}
		
		Context appContext = UIController.getAppContext();
		boolean isInKeyguardRestrictedMode = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		Contact contact = ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(entry.remoteUri, 
				entry.remoteDisplayName));
		// The keyguard branch needs a non-blocked sender, so a blocked sender under the keyguard
		// falls through to the foreground test. For example, blocked, locked and in the foreground
		// lets an open ChatActivity accept the entry and shows no notification. The floating chat
		// here is added only when the app is in the background.
		if ((isInKeyguardRestrictedMode) && ((isBlockedUser) == false)) 
		{
			TimeFormatter.acquireWakeLock(appContext, 5000);
			TimeFormatter.showStatusBarIMNotification(contact, entry, notificationMap);
			UIController.vibrate(500);
			if(!isInForeground)
			{
				UIController.showFloatingChat(true, contact, entry);
			}
		}
		else if(isInForeground)
		{
			if (!isChatScreenOpen)
				isHandled = false;
			else
				isHandled = ((ChatActivity)currentActivity).onNewChatHistoryEntry(entry);
			if((!isHandled) && (!isBlockedUser))
			{
				if(preferStatusWithPopUpDialog)
				{
					TimeFormatter.showStatusBarIMNotification(contact, entry, notificationMap);
					UIController.vibrate(500);
				}
				else
				{
					TimeFormatter.showStatusBarIMNotification(contact, entry, notificationMap);
				}
			}
		}
		else if(!isBlockedUser)
		{
			TimeFormatter.showStatusBarIMNotification(contact, entry, notificationMap);
			UIController.showFloatingChat(true, contact, entry);
			UIController.vibrate(500);
		}
		return isHandled;
	}

	/**
	 * The event is dropped when the gaming API is enabled and any ongoing session carries the
	 * "application/gltron" feature tag. Otherwise the incoming screen launches only for an
	 * incoming share in state 1 while the outgoing state is 0, and not when isUserActivity(1)
	 * reports the video share screen already handling it. The else belongs to the inner if.
	 */
	public void onVideoShareStateChanged(boolean isIncoming, int state)
	{
		boolean hasGamingSession = hasSessionWithFeatureTag("application/gltron");
		if ((BeamApp.getConfig().isGamingApiEnabled) && (hasGamingSession))
		{
			Log.logDebug("OblafenReceiverHandler: onVideoShareStateChanged: ignored because of gaming api");
			return;
		}
		int stateOutgoing = OblafenController.getInstance().getVideoShareService().getOutgoingState();
		Log.logDebug(new Object[] { "OblafenReceiverHandler: onVideoShareStateChanged: isIncoming=", Boolean.valueOf(isIncoming), ", state=", Integer.valueOf(state), ", stateOutgoing=", 
				Integer.valueOf(stateOutgoing) });
		if ((isIncoming) && (state == 1) && (stateOutgoing == 0))
			if (BeamApp.getInstance().isUserActivity(1))
			{
				Log.logDebug(new Object[] { "OblafenReceiverHandler: onVideoShareStateChanged: ignore, event will be handled in the video share screen" });
			}			
			else
			{
				IncomingVideoShareActivity.launch(UIController.getAppContext());
			}
	}

	/**
	 * Scans every ongoing session id without stopping early, and the comparison is case-sensitive.
	 * An empty id array gives false. Any Throwable ends the scan and returns the result so far,
	 * which is false unless a match came before the failure.
	 */
	public boolean hasSessionWithFeatureTag(String featureTag)
	{
		boolean isFound = false;
		try
		{
			OblafenController controller = OblafenController.getInstance();
			String[] sessionIds = controller.getSessionService().getOngoingSession();
			for(String sessionId : sessionIds)
			{
				if(OblafenController.getInstance().getSessionService().getSessionInfo(sessionId).featureTag.equals(featureTag))
				{
					isFound = true;
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return isFound;
	}

	/**
	 * In native phone mode the call goes to the platform phone through the
	 * "com.android.phone.IMS_INCOMING_CALL" broadcast, which carries the ringing session id in
	 * both extras, and no app UI is shown. Otherwise a disabled call kind is declined at once. For
	 * example, isVideo true with video calls disabled declines the ringing invitation.
	 */
	public void onDisplayIncomingVoiceCallDialog(Context context, String remoteUri, boolean isVideo)
	{
		boolean isSecondaryWithoutVideo = false;
		boolean isAlreadyHandled =  false;

		AppSettings appSettings = BeamApp.getConfig();
		Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: stackConfig.isNativePhoneMode=", Boolean.valueOf(appSettings.isNativePhoneMode) });
		if (appSettings.isNativePhoneMode)
		{
			Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: will be handle by the native phone" });
			MMtelSession session = VoiceCallHandler.getInstance().getRingingSession();
			Intent intent = new Intent("com.android.phone.IMS_INCOMING_CALL");
			intent.putExtra("android:sipCallID", session.getSessionId());
			intent.putExtra("android:sipOfferSD", session.getSessionId());
			context.sendBroadcast(intent);
			return;
		}
		isAlreadyHandled = ((isVideo) && (!TimeFormatter.isVideoCallEnabled())) || ((!isVideo) && (!TimeFormatter.isHDVoiceCallEnabled()));
		if (isAlreadyHandled)
		{
			Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: calls are disabled in this build" });
			VoiceCallHandler.getInstance().declineInvitation();
			return;
		}
		Activity currentActivity;

		// isMinimized is true when the app is in the background. The current activity is preferred
		// as the launch context, and the given context is used when no activity is current.
		boolean isMinimized = !UIController.isAppInForeground();

		currentActivity = UIController.getCurrentActivity();
		Context activityContext;
		if (currentActivity == null)
			activityContext = context;
		else
			activityContext = currentActivity;
		// A circuit-switched call already in progress, as UIController.isInCall reports, gets its
		// own screen. The foreground IMS session is not checked in that case.
		if (UIController.isInCall(context))
		{
			Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: incoming call while on CS" });
		IncomingCallWhileOnCSActivity.start(activityContext, isMinimized);
		}
		else
		{
			boolean isInCall = VoiceCallHandler.getInstance().hasForegroundSession();
			Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: hasFgCall=", Boolean.valueOf(isInCall) });
			// With a foreground IMS call, a full-screen or landscape video call screen returns and
			// leaves the invitation ringing, while the portrait one declines it. With secondary
			// calls enabled, the remote URIs of the foreground and ringing sessions are compared.
			// When video over VoWiFi is enabled and the number is the same, a video invitation
			// gets its own screen and a voice one is declined. Every other case shows the
			// secondary-call screen.
			if (isInCall)
			{
				if (((activityContext instanceof VideoCallFullscreenActivity)) || ((activityContext instanceof VideoCallActivity)))
				{
					return;
				}
				if ((activityContext instanceof VideoCallPortraitActivity))
				{
					VoiceCallHandler.getInstance().declineInvitation();
					Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: rejecting secondary call because VideoCallPortraitActivity is visible" });
				}
				else if (BeamApp.getConfig().isSecondaryCallEnabled)
				{
					MMtelSession fgSession = VoiceCallHandler.getInstance().getForegroundSession();
					MMtelSession bgSession = VoiceCallHandler.getInstance().getRingingSession();
					boolean isSameRemoteUriForCalls = TimeFormatter.isSameNumber(new Uri(
							fgSession.getRemoteURI()), new Uri(
									bgSession.getRemoteURI()));
					if ((BeamApp.getConfig().isVideoOverVowifiEnabled) && (isSameRemoteUriForCalls))
					{
						if (bgSession.getVideoMediaType() != 0)
						{
							IncomingVideoOverVowifiActivity.launch();
						}
						else
						{
							VoiceCallHandler.getInstance().declineInvitation();
						}
					}
					else
					{
						IncomingSecondaryCallActivity.launch();
					}
				}
				else
				{
					Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: secondary calls are disabled" });
					VoiceCallHandler.getInstance().declineInvitation();
				}
			}
			else
			{
				// With no foreground call, an open whiteboard that reports the ringing session as
				// its remote session suppresses the call UI, as does the isIncomingCallUiDisabled
				// setting. In both cases the method returns without launching and without
				// declining.
				if ((currentActivity instanceof WhiteBoardInteractiveActivity))
					isSecondaryWithoutVideo = ((WhiteBoardInteractiveActivity)currentActivity).isRemoteSession(VoiceCallHandler.getInstance().getRingingSession());
				if ((BeamApp.getConfig().isIncomingCallUiDisabled) || (isSecondaryWithoutVideo))
				{
					return;
				}
				IncomingVoiceCallActivity.launch(activityContext, isMinimized);
				// After the voice call screen launches, a voice call from a peer that advertises
				// the call-composer service also opens the enriched call screen. That screen is
				// shown in circuit-switched mode with the username part of the remote URI.
				if (CapabilityHelper.hasService(remoteUri, "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\"") && (!isVideo))
				{
					EnrichedCallIncomingActivity.show(activityContext, NetworkMode.MODE_CS,new Uri(remoteUri).getUsername());
				}
			}
		}
	}

	/**
	 * When file transfer is disabled in the config, the transfer is rejected by its ftId and
	 * nothing is shown, and any rejection error is printed. Otherwise image shares and file
	 * transfers take different paths. The current activity is preferred as the launch context,
	 * with the given context used when none is current.
	 */
	public void onDisplayIncomingFileTransferDialog(Context context, FileTransferInfo ftSession)
	{
		boolean isHandledByChat = false;
		if (!BeamApp.getConfig().isFileTransferEnabled)
		{
			Log.logDebug(new Object[] { "OblafenReceiverHandler: onDisplayIncomingFileTransferDialog: ft disabled" });
			try
			{
				FileTransferService ftService = (FileTransferService)OblafenController.getInstance().getService("ft2");
				ftService.rejectIncoming(ftSession.ftId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		boolean isMinimized = !UIController.isAppInForeground();

		Activity currentActivity = UIController.getCurrentActivity();
		Context activityContext = currentActivity;
		if (currentActivity == null){
			activityContext = context;}
		if (ftSession.isImageShare)
		{
			Log.logDebug(new Object[] { "OblafenReceiverHandler: ftSession is image share, isMinimized=", Boolean.valueOf(isMinimized) });
			// An image share is left to the video share screen when either video share activity is
			// current or isUserActivity(1) holds. Otherwise the incoming screen is shown with
			// vibration 300.
			if (((currentActivity instanceof VideoShareActivity)) || ((currentActivity instanceof VideoSharePortraitActivity)) || (BeamApp.getInstance().isUserActivity(1)))
			{
				Log.logDebug(new Object[] { "OblafenReceiverHandler: ignore image share event, to be handled in video share screen directly" });
				return;
			}
			IncomingFileTransferActivity.show(activityContext, ftSession, isMinimized);
			UIController.vibrate(300);
		}
		else
		{
			Log.logDebug(new Object[] { "OblafenReceiverHandler: ftSession, filename=", ftSession.filename, " messagid: ", 
					ftSession.ftId, ", state=", Integer.valueOf(ftSession.state), ", contributionId =", 
					ftSession.contributionId, ", info.isGroupChat=", Boolean.valueOf(ftSession.isGroupChat)
			});
			// A pending transfer always gets the plain file transfer notification and a vibration.
			// In any other state, the auto-accept notification and vibration are skipped only when
			// the open chat matches the sender and the keyguard does not restrict input. Group
			// transfers match by contribution id, as in handleIncomingFtCompleted.
			if (ftSession.state == FileTransferInfo.STATE_PENDING)
			{
				TimeFormatter.showFileTransferNotification(context, ftSession);
				UIController.vibrate(500);
			}
			else
			{
				boolean isInRestrictedKeyguard = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
				Uri remoteProfile = new Uri(ftSession.remoteUri,ftSession.remoteDisplayName);
				if ((currentActivity != null) && ((currentActivity instanceof ChatActivity)))
				{
					String contributionId = null;
					
					if (ftSession.isGroupChat){
						contributionId = ftSession.contributionId;}
					isHandledByChat = ((ChatActivity)currentActivity).isChatWith(remoteProfile,	contributionId);
				}
				if (isInRestrictedKeyguard || (!isHandledByChat)) 
				{
					TimeFormatter.showAutoAcceptFileTransferNotification(context, ftSession);
					UIController.vibrate(500);
				}
			}
		}
	}
	
	
	/**
	 * First lets a current OblafenActivity, OblafenListActivity or OblafenFragmentActivity see the
	 * entry through isVisible, and ignores its result. The entry type then picks the path. IM and
	 * group IM entries return the delegate's handled flag. Every other path returns entry.isRead,
	 * so the initial true in isHandled is returned only through the IM path.
	 */
	public boolean onNewHistoryEntry(Context context, HistoryEntry entry)
	{
		boolean isHandled = true;
		Log.logDebug("OblafenReceiverHandler: onNewHistoryEntry: called!");
		if (UIController.getCurrentActivity() != null)
			UIController.getCurrentActivity();
		Activity activity = UIController.getCurrentActivity();
		if ((activity instanceof OblafenActivity))
			((OblafenActivity)activity).isVisible(entry);
		else if ((activity instanceof OblafenListActivity))
			((OblafenListActivity)activity).isVisible(entry);
		else if ((activity instanceof OblafenFragmentActivity))
			((OblafenFragmentActivity)activity).isVisible(entry);
		Log.logDebug(new Object[] { "OblafenReceiverHandler: onNewHistoryEntry:  0" });
		// Only incoming status and emergency entries take this path. A blocked sender returns with
		// no UI at all. A ChatActivity that takes the entry while the keyguard is open also ends
		// the method early. Otherwise it vibrates, takes a wake lock only under the keyguard, and
		// plays IM sound 11.
		if (((entry.type == HistoryEntry.TYPE_STATUS) || (entry.type == HistoryEntry.TYPE_EMERGENCY)) && 
				(!entry.isOutgoing))
		{
			if (OblafenController.getInstance().getMessagingService().isBlockedUri(entry.remoteUri))
			{
				Log.logDebug(new Object[] { "OblafenReceiverHandler: onNewHistoryEntry: incoming location share for blocked contact : remoteUri : ", entry.remoteUri });
				return entry.isRead;
			}
			boolean isInRestrictedKeyguard = false;
			isInRestrictedKeyguard = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
			Log.logDebug(new Object[] { "OblafenReceiverHandler: onNewHistoryEntry: 1  activity = ", activity });
			if ((activity instanceof ChatActivity))
			{
				isHandled = ((ChatActivity)activity).onNewChatHistoryEntry(entry);
				Log.logDebug(new Object[] { "OblafenReceiverHandler: onNewHistoryEntry:  2 isHandled =", Boolean.valueOf(isHandled), " isScreenOff =", 
						Boolean.valueOf(isInRestrictedKeyguard) });
				if ((isHandled) && (!isInRestrictedKeyguard))
				{
					return entry.isRead;
				}
			}
			if (isInRestrictedKeyguard)
			{
				TimeFormatter.acquireWakeLock(context, 5000);
			}
			UIController.vibrate(500);
			boolean isInForeground = UIController.isAppInForeground();
			Log.logDebug(new Object[] { "OblafenReceiverHandler: onNewHistoryEntry: isInForeground=", Boolean.valueOf(isInForeground) });
			// A status entry gets the location share notification and an emergency entry gets the
			// location pull notification. In both cases the floating chat is added only when the
			// app is in the background.
			if (entry.type == HistoryEntry.TYPE_STATUS)
			{
				TimeFormatter.showLocationShareNotification(entry);
				if(!isInForeground)
					UIController.showFloatingChat(true, ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(entry.remoteUri, entry.remoteDisplayName)), entry);
			}
			else
			{
				TimeFormatter.showLocationPullNotification(entry);
				if(!isInForeground)
					UIController.showFloatingChat(true, ContactHelper.getContactByAndroidUri(context.getContentResolver(), new Uri(entry.remoteUri, entry.remoteDisplayName)), entry);
			}
			SoundEffectController.getInstance().playIMSound(11);
	}
	else if (entry.type == HistoryEntry.TYPE_IMAGE)
	{
		// nothing to do for this entry type
	}
	else if ((entry.type == HistoryEntry.TYPE_IM) || 
			(entry.type == 
			HistoryEntry.TYPE_GROUP_IM))
		{
			Log.logDebug(new Object[] {"OblafenReciverHandler: onNewHistoryEntry HistoryEntry.TYPE_IM == entry.type || HistoryEntry.TYPE_GROUP_IM == entry.type!"});
			
			if(HistoryEntry.TYPE_GROUP_IM == entry.type)
				isHandled = onDisplayIncomingGroupChatMsgDialog(context, entry,true);
			else
				isHandled = onDisplayIncomingChatMsgDialog(context, entry);
			return isHandled;
		}
	else if (((entry.type == HistoryEntry.TYPE_SMS) || 
		(entry.type == HistoryEntry.TYPE_MMS)) && (
		(entry.extraFlags & 4) != 0) && (!entry.isOutgoing))
	{
		// The unread count comes from the history store for the local user. When unread counting
		// is disabled but SMS notifications are enabled, the count is forced to 1, so a stored
		// count of 4 still shows a single-call notification. For example, a count of 1 passes true
		// for a TYPE_MMS entry and false for a TYPE_SMS entry.
		String currentUri = OblafenController.getInstance().getLocalUserUri();
		ContentResolver resolver = context.getContentResolver();
		int unreadCount = HistoryHandler.getUnreadExtraCount(resolver, currentUri);
		if ((!BeamApp.getConfig().isUnreadCountEnabled) && (BeamApp.getConfig().isSmsNotificationEnabled))
			unreadCount = 1;
		// Missed calls: the service writes voice calls as TYPE_SMS and video calls as TYPE_MMS, a
		// missed one with extra flag 4. A count below 1 cancels the notification. Exactly 1
		// passes true only for a video call. Any higher count always passes false.
		if (unreadCount < 1)
			BeamNotifications.cancelMissedCallNotification(context);
		else if (unreadCount == 1){
			if (HistoryEntry.TYPE_MMS == entry.type){
				BeamNotifications.showMissedCallNotification(context, unreadCount, true, entry);}
			else
				BeamNotifications.showMissedCallNotification(context, unreadCount, false, entry);
		}else{
			BeamNotifications.showMissedCallNotification(context, unreadCount, false, entry);}
	}
	return entry.isRead;
	}
	/**
	 * Logs the values and passes the count and callback URI unchanged to the voicemail
	 * notification.
	 */
	public void onPendingVoicemailIndicator(int count, String callbackUri)
{
	Log.logDebug(new Object[] { "OblafenReceiverHandler: onPendingVoicemailIndicator: count=", Integer.valueOf(count), ", info=", callbackUri });
	TimeFormatter.showVoicemailNotification(count, callbackUri);
}
	/**
	 * Its body is empty, so the INCOMING_IM_SESSION action, which reaches it through
	 * handleIncomingImSession, produces no reaction here.
	 */
	@Deprecated
	public void onImSession(Context context, String sessionId, boolean isGroupChat)
{
	}
	/**
	 * Static and acting on the shared map, so calling it on any instance, or through the class,
	 * affects all instances.
	 */
	public static void clearPendingEntries()
	{
		notificationMap.clear();
	}
}
