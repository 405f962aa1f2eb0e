/*
 * Declares one no-argument callback, onCallEvent, for call event notifications.
 */
package com.meldevo.beam.receiver;

public interface CallEventListener 
{
	void onCallEvent();
}
