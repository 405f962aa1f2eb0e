/*
 * Routes app-specific action broadcasts to the matching feature: shutdown, video calls, sending an
 * instant message and opening its chat, file or image transfer, accepting or rejecting an incoming
 * video share, and refreshing a contact's capabilities. Phone numbers arrive as intent extras and
 * are turned into SIP URIs by phoneNumberToUri, which BeamCallReceiver also uses. Chat and
 * transfer screens start from the receiver's context with new-task flags, while video calls and
 * share dialogs go to the activity UIController reports as current. onReceive catches and prints
 * any throwable from a handler.
 */
package com.meldevo.beam.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.FileTransferActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.mmtel.CallAlreadyActiveException;

public class BeamReceiver extends BroadcastReceiver {
	
	public static final String TAG = BeamReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

    	try {
    		Log.logDebug(TAG, " onReceive: action: " , intent.getAction());
    		String action = intent.getAction();
    		// A broadcast without an action makes equals throw, and the outer catch swallows it.
    		if (action.equals("com.meldevo.beam.shutdown")) {
    			BeamApp.shutdown();
    		} else if (action.equals("com.meldevo.beam.video.call")) {
    			String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
    			placeCall(true, phoneNumber, 1);
    		} else if (action.equals("com.meldevo.beam.start.im")) {
    			String text = intent.getStringExtra("com.meldevo.beam.text");
    			Log.logDebug(TAG, " onReceive: text  ", text);
    			String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
    			// A plain phone number takes precedence; the SIP number extra is used only when it
    			// is absent, and with neither nothing happens.
    			if (phoneNumber != null) {
    				Log.logDebug(TAG, " onReceive: phoneNumber ", phoneNumber);
    				try {
						Uri remoteUri = phoneNumberToUri(phoneNumber);
						// The text is sent first. The chat still opens when the text is null or
						// empty, because sendMessage then does nothing. A send failure arrives as
						// RuntimeException and shows a toast; a number that fails to format
						// (ControllerException) is only printed.
						sendMessage(remoteUri, text);
						Intent msgIntent = ChatActivity.buildChatIntent(context, remoteUri, -1);
						// NEW_TASK is needed to start an activity from a non-activity context such
						// as a receiver.
						msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						msgIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						context.startActivity(msgIntent);
					} catch (ControllerException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
						Toast.makeText(context, context.getString(R.string.chat_send_msg_failed), Toast.LENGTH_LONG).show();
					}
    			} else {
    				String sipPhoneNumber = intent.getStringExtra("com.meldevo.beam.sip.phone.number");
    				if (sipPhoneNumber != null) {
        				Log.logDebug(TAG, " onReceive: sipPhoneNumber ", sipPhoneNumber);
        				try {
							// The SIP extra is used as the URI verbatim, with no formatting, and
							// any failure here shows the toast.
							Uri remoteUri = new Uri(sipPhoneNumber);
							sendMessage(remoteUri, text);
							Intent msgIntent = ChatActivity.buildChatIntent(context, remoteUri, -1);
							msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							msgIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							context.startActivity(msgIntent);
        				}catch (Exception e) {
        					e.printStackTrace();
        					Toast.makeText(context, context.getString(R.string.chat_send_msg_failed), Toast.LENGTH_LONG).show();
						}
        			}
    			}
    		} else if (action.equals("com.meldevo.beam.video.add.video.share")) {
    			String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
    			placeCall(true, phoneNumber, 1);
    		} else if (action.equals("com.meldevo.beam.file.transfer")) {
    			String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
    			// A number that fails to format throws ControllerException out of
    			// startFileTransfer, to the outer catch.
    			startFileTransfer(context, phoneNumber, false);
    		} else if (action.equals("com.meldevo.beam.image.share")) {
    			String phoneNumber = intent.getStringExtra("com.meldevo.beam.phone.number");
    			startFileTransfer(context, phoneNumber, true);
    		} else if (action.equals("com.meldevo.beam.videoshare.accept")) {
    			acceptVideoShare();
    		}else if (action.equals("com.meldevo.beam.videoshare.reject")) {
    			rejectVideoShare();
    		}else if (action.equals("com.meldevo.beam.voice.call.hold")) {
    			// Hold only logs; no action is taken.
    			Log.logDebug(TAG, " onReceive: action: ACTION_BEAM_VOICE_CALL_HOLD");
    		} else if (action.equals("com.meldevo.beam.service.cap.refresh.action")) {
				refreshServiceCap(context, intent);				
    		}
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Null or empty text is skipped silently. Any service error is wrapped in RuntimeException so
     * that onReceive can show the failure toast.
     */
    private void sendMessage(Uri remoteUri, String message) {
    	Log.logDebug("BeamReceiver: sendMessage: remoteUri=", remoteUri, ", message=", message);
		if (message != null && message.length() > 0) {
			try {
				OblafenController.getInstance().getMessagingService().sendMessage(remoteUri.getUri(), message);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}

	private void refreshServiceCap(Context context, Intent intent) {
		// -1 is the missing-extra default and skips the refresh entirely.
		long contactId = intent.getLongExtra("com.meldevo.beam.contact.id", -1);
		Log.logDebug(TAG, " ACTION_REFRESH_SERVICE_CAP:  look for native id:  ", String.valueOf(contactId));
		
		if (contactId != -1) {			
			// Query the contact store for the contact id. 
			Contact contact = ContactHelper.getContactById(context.getContentResolver(), contactId);
			
			// if no contact is found then ignore the request. 
			if (contact == null) {
				Log.logDebug(TAG, " ACTION_REFRESH_SERVICE_CAP: no contact found for id ", contactId);
				return;
			}
			
			Log.logDebug(TAG, " ACTION_REFRESH_SERVICE_CAP: contact has been found");
			
			// Discover the capabilities of the found contact. 
			ContactHelper.discoverCapabilities(context.getContentResolver(), contact);
		}
	}
    
    
    private void acceptVideoShare() {
    	Log.logDebug(TAG, " acceptVideoShareRequest");
    	// Opens the share on whatever activity UIController reports as current.
    	TimeFormatter.openVideoShare(UIController.getCurrentActivity(), 1);
	}
    
    private void rejectVideoShare() {
    	Log.logDebug(TAG, " rejectVideoShareRequest");
		OblafenController.getInstance().getVideoShareService().rejectIncoming();
	}
    

	/**
	 * Shared by both receivers: formats the number into a SIP URI string through ContactHelper and
	 * wraps it. ControllerException propagates to callers, which print it or show an
	 * invalid-number dialog.
	 */
	public static Uri phoneNumberToUri(String phoneNumber) throws ControllerException {
		Log.logDebug(TAG, " phoneNumberToUri phoneNumber: " ,phoneNumber);
		String formatToSipUri = ContactHelper.formatToSipUri(phoneNumber);
		Log.logDebug(TAG, " phoneNumberToUri phoneNumber after formatting: " ,formatToSipUri);
		
		return new Uri(formatToSipUri);
	}
	
	/**
	 * Builds a one-recipient list and passes sharePhotosOnly through: the image-share action sends
	 * true, file transfer sends false.
	 */
	private void startFileTransfer(Context context, String phoneNumber, boolean sharePhotosOnly) throws ControllerException {
		ArrayList<Uri> remoteUris = new ArrayList<Uri>();
		remoteUris.add(phoneNumberToUri(phoneNumber));
		
		Intent intent = FileTransferActivity.createIntent(context, remoteUris, 1, sharePhotosOnly);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		context.startActivity(intent);
	}

	
	/**
	 * Does nothing for a null or empty number, or when isVideo is false, since only the video path
	 * starts a call. A number that cannot be formatted shows the invalid-number dialog; an
	 * already-active call triggers UIController.notifyResume instead.
	 */
	private void placeCall(boolean isVideo, String phoneNumber, int callAction) {
		Log.logDebug(TAG, " placeCall type", callAction, " Phone number : " , phoneNumber); 
		if (phoneNumber != null && phoneNumber.length() != 0) {
			try {
				Uri remoteUri = phoneNumberToUri(phoneNumber);
				String dialUri = remoteUri.getUri();
				Log.logDebug(TAG, " onReceive: dialString : " ,phoneNumber, " dialUri: ", dialUri);
				
				if (dialUri != null && dialUri.length() != 0) {
					if (isVideo) {
						Log.logDebug(TAG, " placeCall start video call!!");
						startVideoCall(UIController.getCurrentActivity(), dialUri, callAction);
					} 
				}
			} catch (ControllerException e) {
				e.printStackTrace();
				TimeFormatter.showInvalidNumberDialog(UIController.getCurrentActivity(), false);
			} catch (CallAlreadyActiveException e) {
				e.printStackTrace();
				UIController.notifyResume();
			}
		}
	}

	private void startVideoCall(Activity activity, String uri, int callAction) throws CallAlreadyActiveException {
		VideoCallActivity.showAndCreateSessionNative(activity, uri, callAction, true);
	}

}
