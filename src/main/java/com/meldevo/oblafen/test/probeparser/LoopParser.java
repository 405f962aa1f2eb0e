package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

public class LoopParser implements ParserInterface {

	@Override
	public Test parse(Node currentNode) {

		Test testCaseRunner = null;

		try {
			Log.log("LoopParser: parse: start");

			// check if any invalid attribute in the attribute list for this test case

			Iterator attributeIter = currentNode.attributes.entrySet().iterator();
			while (attributeIter.hasNext()) {
				String attributesKey = (String) ((Map.Entry)attributeIter.next()).getKey();
				if (!attributesKey.equals("repeat") && !attributesKey.equals("interval") 
						&& !attributesKey.equals("sendContinously")) {
					Log.log("LoopParser: parse: error (attribute not in the list)");
					throw new Exception();
				} 
			}

			int numberOfRepetitions = 1;              // default number of repetitions
			long interval = 100; 				   // default interval 
			boolean sendContinously = false;  

			if (currentNode.attributes.get("repeat") != null) {
				numberOfRepetitions = Integer.parseInt( currentNode.attributes.get("repeat"));
				if (numberOfRepetitions < -1) {
					Log.log("LoopParser: parse: error (iteration under -1)");
					throw new Exception();
				}
			}

			if ( currentNode.attributes.get("interval") != null) {
				interval = Long.parseLong(  currentNode.attributes.get("interval"));
				if (interval <  0) {
					Log.log("LoopParser: parse: error (interval under 0)");
					throw new Exception();
				}
			}

			if ( currentNode.attributes.get("sendContinously") != null) {
				sendContinously = Boolean.parseBoolean(  currentNode.attributes.get("sendContinously"));
			}
			
			
			
			
			Log.log("LoopParser: parse: numberOfRepetitions: " +
							numberOfRepetitions + " interval: " + interval + " sendContinously: " +
							Boolean.toString(sendContinously));

			
			Log.log("LoopParser: parse: Done");

			testCaseRunner = new ProbeRunner(numberOfRepetitions, interval, sendContinously);


		} catch (Throwable e) {
			// parse errors are passed on to the caller unchanged
			throw sneakyThrow(e);
		}

		return testCaseRunner;
	}

	// rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
