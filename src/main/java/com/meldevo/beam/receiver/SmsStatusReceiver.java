/*
 * Tracks delivery of outgoing SMS: createSentIntent and createDeliveredIntent build intents tagged
 * with the stored message's row id, and onReceive gets them back. Sent reports are ignored; for
 * delivery reports the PDU is parsed and its status and timestamp are written to that row through
 * SmsHelper. When a row changed and a ChatActivity is in front, it is asked for the row's index,
 * which is only logged. Any failure is caught and printed so the receiver never throws.
 */
package com.meldevo.beam.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.meldevo.beam.ChatActivity;
import com.meldevo.core.SmsHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

public class SmsStatusReceiver extends BroadcastReceiver 
{
	private static final String TYPE_EXTRA_MESSAGE_ROW_ID = "MESSAGE_ROW_ID";
	private static final String ACTION_SMS_STATUS_SENT = "com.meldevo.beam.SMS_STATUS_SENT";
	private static final String ACTION_SMS_STATUS_DELIVERED = "com.meldevo.beam.SMS_STATUS_DELIVERED";
	
	/**
	 * The row id travels as a long extra so the later report can be matched to its stored message.
	 */
	public static Intent createSentIntent(long rowId)
	{
		Intent sentIntent = new Intent(ACTION_SMS_STATUS_SENT);
		sentIntent.putExtra(TYPE_EXTRA_MESSAGE_ROW_ID, rowId);
		return sentIntent;
	}
	
	public static Intent createDeliveredIntent(long rowId)
	{
		Intent deliveredIntent = new Intent(ACTION_SMS_STATUS_DELIVERED);    		
		deliveredIntent.putExtra(TYPE_EXTRA_MESSAGE_ROW_ID, rowId);
		return deliveredIntent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)	
	{		
		try 
		{
			String action = intent.getAction();
			
			if(ACTION_SMS_STATUS_SENT.equals(action))
			{
				// Sent reports are not handled
			}
			else if(ACTION_SMS_STATUS_DELIVERED.equals(action))
			{
				handleStatusReport(context, intent);
			}
		}
		catch(Throwable t) 
		{
			t.printStackTrace();
		}
	}

	private void handleStatusReport(Context context, Intent intent) 
	{	
		Bundle bundle = intent.getExtras();		 
		if(bundle != null)
		{
			// The raw report arrives under the "pdu" extra; createFromPdu parses it, and its
			// status and timestamp are read below.
			byte[] pdus = (byte[]) bundle.get("pdu");						
			SmsMessage msg = SmsMessage.createFromPdu(pdus);
			 
			boolean isStatusReport = msg.isStatusReportMessage();
			int status = msg.getStatus();
			long time = msg.getTimestampMillis();
			// Defaults to -1 when the extra is missing; the rowId > 0 check then skips the update,
			// as it also does for row 0.
			long rowId = intent.getLongExtra(TYPE_EXTRA_MESSAGE_ROW_ID, -1);
			 
			Log.logDebug("SmsStatusReceiver: isStatusReportMessage=", isStatusReport);
			Log.logDebug("SmsStatusReceiver: getStatus=", status);			
			Log.logDebug("SmsStatusReceiver: getTimestampMillis=", time);
			Log.logDebug("SmsStatusReceiver: rowId=", rowId);
			  
			// Both conditions are required: a non-report PDU or an untagged intent changes
			// nothing.
			if(isStatusReport && rowId > 0)
			{			
				int nrUpdated = SmsHelper.updateSmsStatus(context.getContentResolver(), rowId, status, time);							
				Log.logDebug("SmsStatusReceiver: updated in DB =", nrUpdated);
							
				// The UI is consulted only when the database reports at least one updated row.
				if(nrUpdated > 0)
				{
					Activity currentActivity = UIController.getCurrentActivity();	
					
					if(currentActivity instanceof ChatActivity)
					{					
						int index = ((ChatActivity)currentActivity).getRowIndex(rowId, status);	
						Log.logDebug("SmsStatusReceiver: updated in UI =", index);				
					}
				}
			}
		}
	}	
}
