/*
 * Computes the time since a call started and formats it into a shared eight-character buffer for
 * the in-call screen. A run does work only while DialerInCallActivity is the current activity;
 * otherwise the task cancels itself. The start-index helpers let the caller show only the tail of
 * the buffer until an hour has passed.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.TimerTask;

class CallTimerTask extends TimerTask{
	private int elapsedSeconds;
	private final long startTime;
	private final char[] buffer = new char[8];
	private boolean stopped = false;
	
	CallTimerTask(long callStartTime){
		this.startTime = callStartTime;
	}
	
	@Override
	public void run() {
		final Activity activity = UIController.getCurrentActivity();
		if(activity instanceof DialerInCallActivity){
		    updateElapsedSeconds();
			((DialerInCallActivity)activity).updateDurationText(CallTimerTask.this, buffer, isOneHourElapsed());
		}else{
			cancel();
		}
	}
	
	/**
	 * Returns true at most once: the first call at or past 3600 seconds sets stopped, so every
	 * later call returns false.
	 */
	private boolean isOneHourElapsed() {
        boolean returnVal = elapsedSeconds >= 60 * 60 && !stopped;
        if (returnVal) {
            stopped = true;
        }
        return returnVal;
    }

    private void updateElapsedSeconds(){
		final long now = System.currentTimeMillis();
		final long diff = (now - startTime);
		// Example: a start 125000 ms ago gives 125 elapsed seconds, which formatDuration writes
		// into the buffer.
		elapsedSeconds = (int) diff / 1000;
		TimeFormatter.formatDuration(elapsedSeconds , buffer);
	}
	

    /**
     * Skips the first three buffer characters while under an hour; from 3600 seconds on, the text
     * starts at index 0.
     */
    public int getStartIndex() {
        int result = 3;
        if (elapsedSeconds >= 60 * 60) {
            result = 0;
        }
        Log.log("DialerInCallActivity: getStartIndex() : " , result);
        return result;
    }
    /**
     * With the eight-character buffer, start 3 gives a count of 5 and start 0 gives 8, the length
     * passed to setText.
     */
    public int getRemainingStartIndex(int startIndex){
    	int result = this.buffer.length - startIndex ;
    	 Log.log("DialerInCallActivity: getStartIndex() : " , result);
    	 return result;
    }
	
	final char[] getTimerText(){
		updateElapsedSeconds();
		return buffer;		
	}
}
