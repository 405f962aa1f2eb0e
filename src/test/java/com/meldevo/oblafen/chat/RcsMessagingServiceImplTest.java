package com.meldevo.oblafen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.standin.engine.ImsEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oblafen.history.HistoryEntry;
import oblafen.im.InstantMessageListener;

@RunWith(RobolectricTestRunner.class)
public class RcsMessagingServiceImplTest {

	private final ClientRig rig = new ClientRig();
	private final Messages messages = new Messages();
	private RcsMessagingServiceImpl chat;
	private HistoryServiceImpl history;

	private void start(boolean signIn) throws Exception {
		if (signIn) {
			rig.signedIn();
		} else {
			rig.start();
		}
		chat = (RcsMessagingServiceImpl) rig.client.getService("chat");
		history = (HistoryServiceImpl) rig.client.getService("history");
		chat.addInstantMessageListener(messages);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void sentMessageIsDeliveredAndAnswerReceived() throws Exception {
		start(true);
		String msgId = chat.sendMessage(ClientRig.BOB, "lunch at noon?");
		ImsEngine.awaitIdle();

		assertEquals(Boolean.TRUE, messages.sent.get(msgId));
		assertTrue(rig.network.find(ClientRig.BOB).messages.contains("lunch at noon?"));
		HistoryEntry entry = history.getHistoryEntry(HistoryEntry.TYPE_CALL, msgId);
		assertEquals(1, entry.extraFlags);

		rig.network.incomingMessage(ClientRig.BOB, "yes, see you");
		ImsEngine.awaitIdle();

		assertEquals("yes, see you", messages.received.get(ClientRig.BOB));
	}

	@Test
	public void messageToUnknownUserFails() throws Exception {
		start(true);
		String msgId = chat.sendMessage("sip:+15559999@" + ClientRig.DOMAIN, "hello?");
		ImsEngine.awaitIdle();

		assertEquals(Boolean.FALSE, messages.sent.get(msgId));
	}

	@Test
	public void messageWhileSignedOutIsQueuedNotSent() throws Exception {
		start(false);

		String msgId = chat.sendMessage(ClientRig.BOB, "later");
		ImsEngine.awaitIdle();

		assertFalse(messages.sent.containsKey(msgId));
		assertEquals(4096, history.getHistoryEntry(HistoryEntry.TYPE_CALL, msgId).extraFlags);
	}

	@Test
	public void receivedMessageIsKeptUnreadInHistory() throws Exception {
		start(true);
		String msgId = rig.network.incomingMessage(ClientRig.BOB, "caf\u00e9 \u2615");
		ImsEngine.awaitIdle();

		HistoryEntry entry = history.getHistoryEntry(HistoryEntry.TYPE_CALL, msgId);
		assertEquals("caf\u00e9 \u2615", entry.content);
		assertFalse(entry.isOutgoing);
		assertFalse(entry.isRead);
		assertEquals(msgId, entry.msgId);
	}

	static class Messages implements InstantMessageListener {
		final Map<String, Boolean> sent = new ConcurrentHashMap<String, Boolean>();
		final Map<String, String> received = new ConcurrentHashMap<String, String>();

		@Override
		public void onInstantMessageReceived(String msgId, String remoteUri, String displayName, byte[] content,
				String contentType, Map params) {
			received.put(remoteUri, new String(content));
		}

		@Override
		public void onInstantMessageSentConfirmation(String msgId, boolean success, int code, String response) {
			sent.put(msgId, success);
		}

		@Override
		public void onPendingVoicemailIndicator(int vmCount, String uri) {
		}
	}
}
