/*
 * A timer task that, after the departed-event delay, writes status code 5 for one participant of
 * one group chat session into history through the owning service. cancelIfMatch lets the service
 * cancel it when that same participant rejoins first.
 */
package com.meldevo.oblafen.chat;

import java.util.TimerTask;

class ParticipantLeftDelayedTask extends TimerTask {

	private final String participantUri;
	private final String contribId;
	final RcsGroupChatServiceImpl service;

	ParticipantLeftDelayedTask(RcsGroupChatServiceImpl groupChatServiceImpl, String contributionId, String participantUri) {
		super();
		this.service = groupChatServiceImpl;
		this.participantUri = participantUri;
		this.contribId = contributionId;
	}

	public void run() {
		try {
			String internalType = String.valueOf(5);
			service.addGroupStatusMessageToHistory(contribId, participantUri, null, internalType);

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				// Runs even when the history write throws, so a task that has fired is always
				// dropped from the list that cancelParticipantDepartedDelayedTask scans.
				service.delayedParticipantTasks.remove(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels the task
	 * 
	 * @return true if this task was really canceled
	 */
	boolean cancelIfMatch(String contributionId, String participantUri) {
		boolean res = false;

		if (this.participantUri.equals(participantUri) && this.contribId.equals(contributionId)) {
			this.cancel();
			res = true;
		}
		return res;
	}
}
