/*
 * Three constants naming a choice: do_nothing, turn_silent_mode or send_voicemail.
 */
package com.meldevo.beam;

public enum PostCallAction
{ 
	// Do nothing
	do_nothing,
	
	turn_silent_mode,
	
	send_voicemail
}
