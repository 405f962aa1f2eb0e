/*
 * Converts a SendMessage node's attributes into a SendMessageRunnable, checking the five allowed
 * names and the numeric ranges. A missing recipients attribute yields null instead of a runnable.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.SendMessageRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Map;

import lombok.SneakyThrows;

public class SendMessageParser implements ParserInterface {
	
	/* constructors */
	
	public SendMessageParser() {
		/* empty */
	}
	
	
	/* methods */

	@Override
	@SneakyThrows
	public Test parse(Node node) {
		
		/* function details */
		
		Log.log("SendMessageParser: parse: start");
	    	
    	/* list of attributes */
    	for (Map.Entry<String,String> entry : node.attributes.entrySet()) {
    		// Names are compared case-sensitively, so "Content" is rejected even though
    		// ProbeParser matches tag names in any case.
    		if ( !entry.getKey().equals("repeat") &&
    			 !entry.getKey().equals("interval") &&
    			 !entry.getKey().equals("content") &&
    			 !entry.getKey().equals("recipients") &&
    			 !entry.getKey().equals("parallel") ){
    			
    			Log.log("SendMessageParser: parse: error (attribute not in the list)");
    			throw new Exception();
    		}
    	}
    	
    	/* content */
    	String content = node.attributes.get("content");
    	// A missing content still produces a runnable, one that sends an empty string.
    	if (null == content) {
    		content = "";
    	}
    	
    	/* number of repetitions */
    	int numberOfRepetitions = 1;
    	// Same bounds and defaults as the other parsers: repeat from -1 upward with default 1, and
    	// interval from 0 upward with default 100.
    	if (null != node.attributes.get("repeat")) {
    		numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
    		if (numberOfRepetitions < -1) {
    			Log.log("SendMessageParser: parse: error (iteration under -1)");
    			throw new Exception();
    		}
    	}

    	/* interval */
    	long interval = 100;
    	if (null != node.attributes.get("interval")) {
    		interval = Long.parseLong(node.attributes.get("interval"));
    		if (interval < 0) {
    			Log.log("SendMessageParser: parse: error (interval under 0)");
    			throw new Exception();
    		}
    	}
    	
    	/* parallel */
    	boolean parallel = true;
    	if (null != node.attributes.get("parallel")) {
    		// When given, only "true" in any case enables parallel; any other text, such as "yes",
    		// disables it.
    		parallel = Boolean.parseBoolean(node.attributes.get("parallel"));
    	}
    	
    	/* Uri */
    	String uri = node.attributes.get("recipients");
    	
    	Test sendMessageRunnable = null;

		
		if (null != uri) {
						
			// Split on commas with no trimming, so "a,b" yields two recipients.
			String[] uris = uri.split(",");
	    	
	    	Log.log("SendMessageParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: " + interval + " content: " + content + " uri: " + uri + " parallel: " +Boolean.toString(parallel));
	    	
	    	Log.log("SendMessageParser: parse: Done");
	    	
	    	sendMessageRunnable =  new SendMessageRunnable(content, uris, numberOfRepetitions, interval, parallel);
	    	
    	} else {
    		// Returning null here makes ProbeParser's later getTestUUID call throw, so the whole
    		// test case parse comes back null.
    		Log.log("SendMessageParser: parse: error(uri error)");
    	}
    	
    	return sendMessageRunnable;
	}
	
}
