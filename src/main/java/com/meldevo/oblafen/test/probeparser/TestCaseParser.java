package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * Parses the TestCase root element (attributes name, repeat, interval) into a new current
 * TestCase.
 */
public class TestCaseParser implements ParserInterface {

	@Override
	public Test parse(Node node) {
		try {
			Log.log("TestCaseParser: parse: start");
			Iterator attributeIter = node.attributes.entrySet().iterator();
			while (attributeIter.hasNext()) {
				String key = (String) ((Map.Entry) attributeIter.next()).getKey();
				if (!key.equals("name") && !key.equals("repeat") && !key.equals("interval")) {
					Log.log("TestCaseParser: parse: error (attribute not in the list)");
					throw new Exception();
				}
			}
			int numberOfRepetitions = 1;
			long interval = 100;
			if (node.attributes.get("repeat") != null) {
				numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
				if (numberOfRepetitions < -1) {
					Log.log("TestCaseParser: parse: error (iteration under -1)");
					throw new Exception();
				}
			}
			if (node.attributes.get("interval") != null) {
				interval = Long.parseLong(node.attributes.get("interval"));
				if (interval < 0) {
					Log.log("TestCaseParser: parse: error (interval under 0)");
					throw new Exception();
				}
			}
			return TestCase.newInstance(node.attributes.get("name"), numberOfRepetitions, interval);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
