package com.meldevo.oblafen.test.proberesult;

import java.util.UUID;

/**
 * Results of a SendMessage test: messages sent and failed, and the rate in messages per second.
 */
public class SendMessageResults extends CountingResults {

	public SendMessageResults(UUID uuid) {
		super(SEND_MESSAGE, uuid);
		put("messagePerSecond", 0);
	}

	/**
	 * Sets the rate from the successful sends over the elapsed time.
	 */
	public synchronized void setRate(long elapsedMillis) {
		put("messagePerSecond", elapsedMillis <= 0 ? 0 : getCountSuccess() * 1000.0 / elapsedMillis);
	}
}
