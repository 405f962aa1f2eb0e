package com.meldevo.oblafen.test.proberesult;

import java.sql.Timestamp;
import java.util.UUID;

/**
 * Results of a VideoCall test: the counts, and the mean time the calls took to be established,
 * measured from the start of each call.
 */
public class VideoCallResults extends CountingResults {

	private Timestamp startSyncTime = new Timestamp(System.currentTimeMillis());

	public VideoCallResults(UUID uuid) {
		super(VIDEOCALL, uuid);
		put("averageTimeToEstablish", 0);
	}

	public synchronized Timestamp getStartSyncTime() {
		return startSyncTime;
	}

	public synchronized void setStartSyncTime(Timestamp startSyncTime) {
		this.startSyncTime = startSyncTime;
	}

	public synchronized double getAverageTimeToEstablish() {
		return get("averageTimeToEstablish");
	}

	public synchronized void setAverageTimeToEstablish(double millis) {
		put("averageTimeToEstablish", millis);
	}
}
