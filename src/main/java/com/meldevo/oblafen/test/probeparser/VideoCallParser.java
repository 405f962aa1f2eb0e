package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.oblafen.test.proberunnable.VideoCallRunnable;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

/**
 * Parses a VideoCall element, with the attributes of a Call element: repeat, interval, duration
 * (seconds) and recipient. Without a recipient it gives null.
 */
public class VideoCallParser implements ParserInterface {

	@Override
	public Test parse(Node node) {
		try {
			Log.log("VideoCallParser: parse: start");
			Iterator attributeIter = node.attributes.entrySet().iterator();
			while (attributeIter.hasNext()) {
				String key = (String) ((Map.Entry) attributeIter.next()).getKey();
				if (!key.equals("repeat") && !key.equals("interval")
						&& !key.equals("duration") && !key.equals("recipient")) {
					Log.log("VideoCallParser: parse: error (attribute not in the list)");
					throw new Exception();
				}
			}
			int numberOfRepetitions = 1;
			long interval = 100;
			long duration = 10;
			if (node.attributes.get("repeat") != null) {
				numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
				if (numberOfRepetitions < -1) {
					throw new Exception();
				}
			}
			if (node.attributes.get("interval") != null) {
				interval = Long.parseLong(node.attributes.get("interval"));
				if (interval < 0) {
					throw new Exception();
				}
			}
			if (node.attributes.get("duration") != null) {
				duration = Long.parseLong(node.attributes.get("duration"));
				if (duration < 0) {
					throw new Exception();
				}
			}
			String uri = node.attributes.get("recipient");
			if (uri == null) {
				Log.log("VideoCallParser: parse: error(Uri)");
				return null;
			}
			return new VideoCallRunnable(duration, uri, numberOfRepetitions, interval);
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
