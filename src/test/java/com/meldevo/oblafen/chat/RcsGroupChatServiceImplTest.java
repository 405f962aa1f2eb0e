package com.meldevo.oblafen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import oblafen.history.HistoryEntry;

@RunWith(RobolectricTestRunner.class)
public class RcsGroupChatServiceImplTest {

	private final ClientRig rig = new ClientRig();
	private RcsGroupChatServiceImpl groupChat;

	@Before
	public void setUp() throws Exception {
		rig.signedIn();
		groupChat = (RcsGroupChatServiceImpl) rig.client.getService("groupchat");
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void createInviteMessageLeave() throws Exception {
		String cid = groupChat.createGroupChat(new String[] { ClientRig.BOB, ClientRig.ALICE }, "lunch", null);
		ImsEngine.awaitIdle();
		assertEquals(2, groupChat.getGroupChatInfo(cid).connectivityState);

		groupChat.addParticipants(cid, new String[] { ClientRig.CAROL });
		groupChat.sendMessage(cid, "noon at the usual place", "text/plain");
		ImsEngine.awaitIdle();

		Network.Party bob = rig.network.find(ClientRig.BOB);
		Network.Party carol = rig.network.find(ClientRig.CAROL);
		assertTrue(bob.messages.contains("noon at the usual place"));
		assertTrue(carol.messages.contains("noon at the usual place"));

		groupChat.leaveGroupChat(cid);
		ImsEngine.awaitIdle();
		assertFalse(Arrays.asList(groupChat.getAllGroupChats()).contains(cid));
	}

	@Test
	public void incomingInvitationCanBeAccepted() throws Exception {
		String cid = rig.network.incomingGroupChat(ClientRig.BOB, new String[] { ClientRig.CAROL }, "party");
		ImsEngine.awaitIdle();

		groupChat.acceptGroupChat(cid);
		ImsEngine.awaitIdle();

		assertEquals(2, groupChat.getGroupChatInfo(cid).connectivityState);
	}

	@Test
	public void groupAndItsMessagesAreKeptInHistory() throws Exception {
		String cid = groupChat.createGroupChat(new String[] { ClientRig.BOB }, "lunch", null);
		ImsEngine.awaitIdle();
		String msgId = groupChat.sendMessage(cid, "table for two", "text/plain");
		ImsEngine.awaitIdle();

		oblafen.history.GroupChatEntry group = oblafen.history.HistoryHandler.getGroupChatEntry(
				rig.client.getContentResolver(), rig.client.getLocalUserUri(), cid);
		assertEquals("lunch", group.subject);
		HistoryServiceImpl history = (HistoryServiceImpl) rig.client.getService("history");
		HistoryEntry sent = history.getHistoryEntry(HistoryEntry.TYPE_GROUP_CHAT, msgId);
		assertEquals("table for two", sent.content);
		assertEquals(cid, sent.content2);
	}
}
