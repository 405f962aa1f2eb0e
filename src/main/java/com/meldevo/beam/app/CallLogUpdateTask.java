package com.meldevo.beam.app;

import java.util.TimerTask;

import oblafen.history.CallLogReader;
import oblafen.history.EnrichedCallTable;

/**
 * Ties the number's newest call info not yet tied to a call to the number's newest call-log row.
 */
class CallLogUpdateTask
	extends TimerTask
{

    final PhoneCallListener listener;
    private final String number;

    CallLogUpdateTask(PhoneCallListener l, String number)
    {
        super();
        this.listener = l;
        this.number = number;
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
