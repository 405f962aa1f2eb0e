package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.CallRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

public class CallParser implements ParserInterface {

	@Override
	public Test parse(Node currentNode) {

		CallRunnable testCaseCallRunner = null;
		try {
			Log.log("CallParser: parse: start");

			// check if any invalid attribute in the attribute list for this test case

			Iterator attributeIter = currentNode.attributes.entrySet().iterator();
			while (attributeIter.hasNext()) {
				String attributesKey = (String) ((Map.Entry)attributeIter.next()).getKey();
				if (!attributesKey.equals("repeat") && !attributesKey.equals("interval") 
						&& !attributesKey.equals("duration") && !attributesKey.equals("recipient") ) {
					Log.log("CallParser: parse: error (attribute not in the list)");
					throw new Exception();
				} 
			}

			int numberOfRepetitions = 1;              // default number of repetitions
			long interval = 100; 				   // default interval
			long duration  = 10;
			String uri = null;

			
			if (currentNode.attributes.get("repeat") != null) {
				numberOfRepetitions = Integer.parseInt( currentNode.attributes.get("repeat"));
				if (numberOfRepetitions < -1) {
					Log.log("CallParser: parse: error (iteration under -1)");
					throw new Exception();
				}
			}

			if ( currentNode.attributes.get("interval") != null) {
				interval = Long.parseLong(  currentNode.attributes.get("interval"));
				if (interval <  0) {
					Log.log("CallParser: parse: error (interval under 0)");
					throw new Exception();
				}
			}

			if ( currentNode.attributes.get("duration") != null) {
				duration = Long.parseLong(  currentNode.attributes.get("duration"));
				if (duration <  0) {
					Log.log("CallParser: parse: error (duration under 0)");
					throw new Exception();
				}
			}
			
			uri = currentNode.attributes.get("recipient");
								
			if (uri != null){
				Log.log("CallParser: parse: numberOfRepetitions: " +
								numberOfRepetitions + " interval: " + interval + 
								" duration: " + duration + 
								" uri: " + uri);		
				Log.log("CallParser: parse: Done");
				testCaseCallRunner = new CallRunnable(duration, uri, numberOfRepetitions, interval);
			}else{
				Log.log("CallParser: parse: error(Uri)");
			}
			
		} catch (Throwable e) {
			// parse errors are passed on to the caller unchanged
			throw sneakyThrow(e);
		}
		return (Test) testCaseCallRunner;
	}

	// rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
