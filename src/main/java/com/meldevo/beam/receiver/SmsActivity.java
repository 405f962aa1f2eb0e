/*
 * Turns an SMS send request into a chat: onCreate first checks that chat or SMS chat is enabled,
 * then parseSmsIntent strips the sms: or smsto: prefix and formats the number as a SIP URI. That
 * URI has its service capabilities loaded and is opened with ChatActivity.startChat, after which
 * the activity finishes. When no URI results, an invalid-phone message is posted instead.
 */
package com.meldevo.beam.receiver;

import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.net.URLDecoder;

import oblafen.Uri;

public class SmsActivity extends OblafenActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Uri uri = null;
		
		try 
		{			
			// Only stops when both flags are off; either chat or SMS chat being enabled lets the
			// flow continue.
			if(!BeamApp.getConfig().chatEnabled && !BeamApp.getConfig().smsChatEnabled)
			{
				UIController.postMessage(this, getString(R.string.dialog_info), getString(R.string.smsactivity_chat_disabled), true);
				return;
			}
			
			Intent intent = getIntent();
		
			// Any other action leaves uri null, which leads to the invalid-phone message below.
			if(Intent.ACTION_SENDTO.equals(intent.getAction()))
			{
				try 
				{
					String phoneNr = parseSmsIntent(intent);
					uri = new Uri(phoneNr);
					ContactHelper.loadServiceCaps(uri);
					
					Log.log("SmsActivity: loadSelectedBuddy: from SMS intent = " + uri);
				} 
				catch(ControllerException ce) 
				{
					ce.printStackTrace();
				}
			}
			
			if(uri == null)
			{
				UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.smsactivity_invalid_phone), true);
			}
			else
			{		
				ChatActivity.startChat(this, uri);		
				// Finishing happens only after the chat has been started; the error branch does
				// not call finish here.
				finish();				
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			finish();
			return;
		}		
	}
	
	/**
	 * Parses intents on the form:
	 * 
	 * "smsto:+xxxxxxxx"
	 * "sms:+xxxxxxxx"
	 * 
	 * @param intent
	 * @return Sip uri
	 * @throws ControllerException
	 */
	private String parseSmsIntent(Intent intent) throws ControllerException 
	{
		// Decoding turns escapes back into characters, e.g. "smsto:%2B123" becomes "smsto:+123",
		// giving phoneNr "+123".
		String s = URLDecoder.decode(intent.getDataString());		
		if (s == null)
			throw new ControllerException();		
		String phoneNr = null;
		
		if (s.startsWith("sms:")) 
			phoneNr =s.substring("sms:".length());
		else if (s.startsWith("smsto:"))		
			phoneNr = s.substring("smsto:".length());		
		String uriStr = null;
		if (phoneNr != null)
			uriStr = ContactHelper.formatToSipUri(phoneNr);		
		// Reached when neither prefix matched or formatting returned null; onCreate catches this
		// and treats the number as invalid.
		if (uriStr == null)
			throw new ControllerException();
		
		return uriStr;
	}
	
	@Override
	public WindowType getWindowType() {
		return WindowType.DIALOG;
	}
}
