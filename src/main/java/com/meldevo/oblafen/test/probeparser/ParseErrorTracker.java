package com.meldevo.oblafen.test.probeparser;

import com.meldevo.utils.Log;

import java.util.ArrayList;

public class ParseErrorTracker {

	public static final String TESTCASE = "0";
	public static final String LOOP = "1";
	public static final String SEND_MESSAGE = "2";
	public static final String SEND_FILE = "3";
	public static final String REGISTER = "4";
	public static final String CALL = "5";
	public static final String IMAP_SYNC = "6";
	public static final String VIDEO_CALL = "7";
	
	
	public static ParseErrorTracker instance = new ParseErrorTracker();
	
	private ArrayList errorTrack = new ArrayList();
	
	private ParseErrorTracker(){
		
	}
	
	public static ParseErrorTracker getInstance(){
		return instance;
	}
		
	public void resetErrorTracker(){
		errorTrack.clear();
		Log.log("ParseErrorTracker: resetErrorTracker: Clear all error tracking from ParseErrorTracker singleton");
	}

	public void add(String value){
		errorTrack.add(value);
	}
	
	public void removeTopItem(){
		if (errorTrack.size() > 0){
			errorTrack.remove(errorTrack.size()-1);
		}
	}

	public String getErrorTrackString(){
		return Integer.toString(errorTrack.size());
				
	}
}
