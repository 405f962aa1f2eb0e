package com.meldevo.oblafen.test.proberesult;

import java.util.UUID;

/**
 * Results of a Register test.
 */
public class RegisterResults extends CountingResults {

	public RegisterResults(UUID uuid) {
		super(REGISTER, uuid);
	}
}
