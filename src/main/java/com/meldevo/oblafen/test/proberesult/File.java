package com.meldevo.oblafen.test.proberesult;

import java.sql.Timestamp;

/**
 * A file sent by a SendFile test, by transfer id, with the time it was sent.
 */
public class File {

	private final String msgId;
	private final Timestamp startTimestamp;

	public File(String msgId, Timestamp startTimestamp) {
		this.msgId = msgId;
		this.startTimestamp = startTimestamp;
	}

	public String getMsgId() {
		return msgId;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}
}
