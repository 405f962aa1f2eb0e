package com.meldevo.oblafen.chat;

/**
 * A sent chat message waiting for its delivery notice; when none comes before timeStamp, a push
 * notification goes to the recipient (GCMNotificationTask).
 */
class Message {

	final String remoteUri;
	final String messageId;
	final String message;
	/** When the push notification is due, in milliseconds since the epoch. */
	final long timeStamp;

	Message(String remoteUri, String messageId, String message, long timeStamp) {
		this.remoteUri = remoteUri;
		this.messageId = messageId;
		this.message = message;
		this.timeStamp = timeStamp;
	}
}
