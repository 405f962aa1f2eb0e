package com.meldevo.oblafen.test.proberesult;

import java.sql.Timestamp;

/**
 * A message sent by a SendMessage test, with its conversation, recipient and the time it was
 * sent.
 */
public class Message {

	private final String messageSendId;
	private final String conversationId;
	private final Timestamp startTimestamp;
	private final String from;

	public Message(String messageSendId, String conversationId, Timestamp startTimestamp, String from) {
		this.messageSendId = messageSendId;
		this.conversationId = conversationId;
		this.startTimestamp = startTimestamp;
		this.from = from;
	}

	public String getMessageSendId() {
		return messageSendId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public String getFrom() {
		return from;
	}
}
