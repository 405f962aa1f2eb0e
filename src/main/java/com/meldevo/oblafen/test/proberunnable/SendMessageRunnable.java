package com.meldevo.oblafen.test.proberunnable;

import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendMessageResults;
import com.meldevo.utils.Log;
import com.oblafen.service.controller.OblafenController;

import java.util.UUID;

import oblafen.chat.RcsMessagingService;

/**
 * Sends the content to each recipient, numberOfRepetitions times. A message the chat service
 * accepts (gives an id for) counts as sent, one it refuses as failed. With parallel, each round
 * sends to all recipients at once on their own threads; otherwise one after the other.
 */
public class SendMessageRunnable extends Test {

	private final String content;
	private final String[] uris;
	private final boolean parallel;

	public SendMessageRunnable(String content, String[] uris, int numberOfRepetitions, long interval, boolean parallel) {
		super(numberOfRepetitions, interval, UUID.randomUUID(), "SendMessage");
		this.content = content;
		this.uris = uris;
		this.parallel = parallel;
	}

	@Override
	public void doRun() {
		TestCase.getInstance().setCurrentTestRunning(this);
		SendMessageResults results = (SendMessageResults) Results.getInstance().getTestResultsByUUID(getTestUUID());
		MessageLists.getInstance().addList(getTestUUID());
		long start = System.currentTimeMillis();
		for (int i = 0; numberOfRepetitions == -1 || i < numberOfRepetitions; i++) {
			if (TestCase.getInstance().isTestAborted()) {
				break;
			}
			if (parallel) {
				Thread[] threads = new Thread[uris.length];
				for (int u = 0; u < uris.length; u++) {
					threads[u] = new Thread(new SendTask(this, results, uris[u]));
					threads[u].start();
				}
				for (Thread t : threads) {
					try {
						t.join();
					} catch (InterruptedException e) {
						return;
					}
				}
			} else {
				for (String uri : uris) {
					send(results, uri);
				}
			}
			if (results != null) {
				results.setRate(System.currentTimeMillis() - start);
			}
			if (!waitInterval()) {
				break;
			}
		}
	}

	final void send(SendMessageResults results, String recipient) {
		String msgId = null;
		try {
			RcsMessagingService chat = OblafenController.getInstance().getChatService();
			String uri = recipient.startsWith("sip:") || recipient.startsWith("tel:") ? recipient
					: OblafenController.getClientImpl().formatUriFromPhoneNumber(recipient);
			msgId = chat.sendMessage(uri, content);
			if (msgId != null) {
				MessageLists.getInstance().addToList(getTestUUID(), msgId, uri, OblafenController.getInstance().getLocalUserUri());
			}
		} catch (Exception e) {
			Log.logException(e, "SendMessageRunnable: send failed");
		}
		if (results != null) {
			if (msgId != null) results.addSuccess(); else results.addFailure();
		}
	}

	/**
	 * One parallel send.
	 */
	static class SendTask implements Runnable {
		final SendMessageRunnable owner;
		final SendMessageResults results;
		final String uri;

		SendTask(SendMessageRunnable owner, SendMessageResults results, String uri) {
			this.owner = owner;
			this.results = results;
			this.uri = uri;
		}

		@Override
		public void run() {
			owner.send(results, uri);
		}
	}
}
