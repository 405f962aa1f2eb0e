package com.meldevo.beam.app;

import java.util.TimerTask;

import oblafen.history.CallLogReader;
import oblafen.history.EnrichedCallTable;

/**
 * Reads the username at construction because currentCall is nulled right after this task is
 * scheduled. Constructing it without a session fails.
 */
class CallLogUpdateTask
	extends TimerTask
{

    final PhoneCallListener listener;
    private final String number;

    CallLogUpdateTask(PhoneCallListener l)
    {
        super();
        this.listener = l;
        this.number = this.listener.currentCall.uri.getUsername();
    }

    @Override
    public void run()
    {
    	// Links the newest call-log entry for the number to its enriched call record.
    	if(BeamApp.getConfig().enrichedCallingEnabled) {
 	       long callLogId = CallLogReader.getLatestCallId(this.listener.context.getContentResolver(),this.number);
	       EnrichedCallTable.EnrichedCallInfo.updateSessionId(this.listener.context.getContentResolver(),this.number,Long.toString(callLogId));
    	}
    }

}
