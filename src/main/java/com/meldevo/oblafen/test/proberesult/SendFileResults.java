package com.meldevo.oblafen.test.proberesult;

import java.util.UUID;

/**
 * Results of a SendFile test: files sent and failed, the rate in files per second and the file
 * sent.
 */
public class SendFileResults extends CountingResults {

	private String fileName;

	public SendFileResults(UUID uuid) {
		super(SEND_FILE, uuid);
		put("filePerSecond", 0);
	}

	public synchronized String getFileName() {
		return fileName;
	}

	public synchronized void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public synchronized void setRate(long elapsedMillis) {
		put("filePerSecond", elapsedMillis <= 0 ? 0 : getCountSuccess() * 1000.0 / elapsedMillis);
	}
}
