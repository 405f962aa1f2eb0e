/*
 * Holds one broadcast's Context and Intent, plus the OblafenReceiverHandler that received them, so
 * the work can be handed off as a SafeRunnable and passed back to handleAction when doRun is
 * invoked.
 */
package com.meldevo.beam.receiver;

import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.SafeRunnable;

class ReceiverTask extends SafeRunnable 
{
	final Context context;
	final Intent intent;
	final OblafenReceiverHandler outer;
	
	ReceiverTask(OblafenReceiverHandler outer, Context context, Intent intent)
	{
		this.outer = outer;
		this.context = context;
		this.intent = intent;
	}
	
	@Override
	public void doRun() 
	{		
		outer.handleAction(context, intent);
	}
}
