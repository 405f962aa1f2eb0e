package com.meldevo.oblafen.test.proberesult;

import java.util.UUID;

/**
 * Results of a Call test.
 */
public class CallResults extends CountingResults {

	public CallResults(UUID uuid) {
		super(CALL, uuid);
	}
}
