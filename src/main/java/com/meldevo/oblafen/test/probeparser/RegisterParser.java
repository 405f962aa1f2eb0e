/*
 * Turns the attributes of a Register node into a RegisterRunnable holding a repetition count and
 * an interval.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.RegisterRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Map;

import lombok.SneakyThrows;

public class RegisterParser implements ParserInterface {
	
	/* constructors */
	
	public RegisterParser() {
		/* empty */
	}
	
	/* methods */

	@Override
	@SneakyThrows
	public Test parse(Node node) {
		
		/* function details */
		
		Log.log("RegisterParser: parse: start");
	    		    
    	/* list of attributes */
    	for (Map.Entry<String,String> entry : node.attributes.entrySet()) {
    		// Only repeat and interval are accepted, matched case-sensitively; any other attribute
    		// fails the parse, which ProbeParser turns into a null test case.
    		if (!entry.getKey().equals("repeat") &&
    			!entry.getKey().equals("interval")) {
    			Log.log("RegisterParser: parse: error (attribute not in the list)");
    			throw new Exception();
    		}
    	}
    	
    	/* number of repetitions */
    	int numberOfRepetitions = 1;
    	if (null != node.attributes.get("repeat")) {
    		// Defaults to 1; -1 is the lowest accepted value, and text that is not an integer
    		// throws NumberFormatException.
    		numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
    		if (numberOfRepetitions < -1) {
    			Log.log("RegisterParser: parse: error (iteration under -1)");
    			throw new Exception();
    		}
    	}

    	/* interval */
    	long interval = 100;
    	if (null != node.attributes.get("interval")) {
    		// Defaults to 100 when absent; negative values are rejected, so 0 is the smallest
    		// interval passed to the runnable.
    		interval = Long.parseLong(node.attributes.get("interval"));
    		if (interval < 0) {
    			Log.log("RegisterParser: parse: error (interval under 0)");
    			throw new Exception();
    		}
    	}
    	
    	Log.log("RegisterParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: " + interval);
    		    	
    	Log.log("RegisterParser: parse: Done");
    	
    	return new RegisterRunnable(numberOfRepetitions, interval);
	}
	
}
