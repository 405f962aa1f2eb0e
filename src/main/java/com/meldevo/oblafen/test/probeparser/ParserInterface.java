package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.Test;

/**
 * Builds the runnable of one probe script element from its attributes. An invalid attribute
 * throws; a missing required one gives null.
 */
public interface ParserInterface {

	Test parse(Node node);
}
