package com.meldevo.beam.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.IncomingVoiceCallActivity;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.buddylist.BuddyListService;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;

public class OblafenTestReceiverHandler extends BroadcastReceiver 
{
	private final static String TAG = OblafenTestReceiverHandler.class.getSimpleName();
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		Log.log("OblafenTestReceiverHandler: onReceive: ");
		
		if("com.oblafen.service.test.add_video_on_voice_call".equals(action))
		{
			// Not handled
		}
		else if("com.oblafen.service.test.end_call".equals(action))
		{
			handleEndCall(context, intent);
		}
		else if("com.oblafen.service.test.place_video_call".equals(action))
		{
			handlePlaceVideoCall(context, intent);
		}
		else if("com.oblafen.service.test.place_voice_call".equals(action))
		{
			handlePlaceVoiceCall(context, intent);
		}
		else if("com.oblafen.service.test.remove_video".equals(action))
		{
			// Not handled
		}
		else if("com.oblafen.service.test.response_incoming_call".equals(action))
		{
			handleResponseToIncomingCall(context, intent);
		}
		else if("com.oblafen.service.test.response_add_video_on_voice_call".equals(action))
		{
			// Not handled
		}
		else if("com.oblafen.service.test.update_presence".equals(action))
		{
			handlePresenceUpdate(context, intent);			
		}
	}

	//Description:
	//Perform a tagline presence update.
	//
	//This test mode will take the tagline from the intent, set it on
	//the own presence and publish it.
	private void handlePresenceUpdate(Context context, Intent intent) 
	{
		try
		{
			Log.log(TAG, "handlePresenceUpate: handlePresenceUpate: ");

			String tagLine = intent.getStringExtra("TYPE_EXTRA_PRESENCE_TAGLINE");
					
			// Get presence service and update own member object
			BuddyListService presenceService = OblafenController.getInstance().getBuddyListService();
			presenceService.getMyself().tagLine = tagLine;
			presenceService.publishMyPresence();	
		}
		catch(RuntimeException ne) 
		{
			ne.printStackTrace();
		}
	}

	//Description:
	//Perform a response (accept or reject) to an incoming call
	//
	//This test mode will take the given response type and apply it to the incoming call
	private static void handleResponseToIncomingCall(Context context, Intent intent) 
	{
		Log.log("OblafenTestReceiverHandler: hanldeResponseToIncomingCall: ");
		Activity activity = UIController.getCurrentActivity();
		
		String responseType = intent.getStringExtra("TEST_EXTRA_RESPONSE_TYPE");
		
		if(activity instanceof IncomingVoiceCallActivity)
		{
			if("RESPONSE_ACCEPT".equals(responseType))
			{
				((IncomingVoiceCallActivity)activity).setMuted(true);
			}
			else if("RESPONSE_REJECT".equals(responseType))
			{
				((IncomingVoiceCallActivity)activity).setMuted(false);
			}
		}		
	}

	//Description:
	//End the current calls
	//
	//This test mode will hang up the background and the foreground
	//sessions if a call is active
	private static void handleEndCall(Context context, Intent intent) 
	{
		if(VoiceCallHandler.getInstance().isCallActive())
		{
			MMtelSession session = VoiceCallHandler.getInstance().getBackgroundSession();
			
			if(session != null)
			{
				VoiceCallHandler.getInstance().hangUpSession(session);
			}
			        
			session = VoiceCallHandler.getInstance().getForegroundSession();
		
			if(session != null)
			{
				VoiceCallHandler.getInstance().hangUpSession(session);
			}
		}		
	}

	//Description:
	//Generate a video call to requested phone number
	//
	//This test mode will take the given phone number and start 
	//a video call to this phone number
	private static void handlePlaceVideoCall(Context context, Intent intent) 
	{
		String phoneNumber = intent.getStringExtra("TEST_EXTRA_PHONE_NUMBER");
		String type = intent.getStringExtra("TEST_EXTRA_VIDEO_CALL_TYPE");
		
		Log.logDebug("OblafenTestReceiverHandler: handlePlaceVideoCall: phoneNumber=", phoneNumber, ", type=", type);
		
		if(!TextUtils.isEmpty(phoneNumber))
		{
			try
			{
				String sipUri = ContactHelper.formatToSipUri(phoneNumber);
				
				if("TYPE_EXTRA_VIDEO_CALL_ONE_WAY".equals(type))
				{
					VideoCallActivity.showAndCreateSession(context, sipUri, 3, true);
				}
				else 
				{
					VideoCallActivity.showAndCreateSession(context, sipUri, 1, true);
				}
			}
			catch(Exception ce)
			{
				ce.printStackTrace();
			}
		}		
	}

	//Description:
	//Generate a voice call to requested phone number
	//
	//This test mode will take the given phone number and start 
	//a voice call to this phone number (outgoing call)
	private static void handlePlaceVoiceCall(Context context, Intent intent) 
	{
		String phoneNumber = intent.getStringExtra("TEST_EXTRA_PHONE_NUMBER");
		
		if(!TextUtils.isEmpty(phoneNumber))
		{
			try
			{
				DialerInCallActivity.launchNewTask(context, ContactHelper.formatToSipUri(phoneNumber), 1);
			}
			catch(RuntimeException ce)
			{
				ce.printStackTrace();
			}
			catch(CallAlreadyActiveException ce)
			{
				ce.printStackTrace();
			}
			catch(PortalErrorException ce)
			{
				ce.printStackTrace();
			}
		}		
	}
}
