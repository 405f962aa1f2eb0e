package com.meldevo.oblafen.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldevo.oblafen.ClientRig;
import com.meldevo.oblafen.snas.SnasServiceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.history.GroupChatUris;
import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;
import oblafen.snas.SnasMessage;

@RunWith(RobolectricTestRunner.class)
public class HistoryServiceImplTest {

	private final ClientRig rig = new ClientRig();
	private HistoryServiceImpl history;

	@Before
	public void setUp() throws Exception {
		rig.start();
		history = (HistoryServiceImpl) rig.client.getService("history");
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void rowsAreWrittenAndReadBackThroughTheProvider() {
		HistoryEntry entry = new HistoryEntry("see you at eight", HistoryEntry.TYPE_CALL);
		entry.isOutgoing = false;
		entry.isRead = false;
		entry.msgId = "m-1";
		long rowId = history.addToHistory(ClientRig.BOB, entry);

		Cursor rows = rig.context.getContentResolver().query(HistoryContract.HISTORY_URI, null, "remote_uri=?",
				new String[] { ClientRig.BOB }, null);
		assertEquals(1, rows.getCount());
		rows.close();
		HistoryEntry read = history.getHistoryEntry(rowId);
		assertEquals("see you at eight", read.content);
		assertEquals(1, history.getUnreadMsgsCount(ClientRig.BOB));

		history.markAllMsgsAsRead(ClientRig.BOB);

		assertEquals(0, history.getUnreadMsgsCount(ClientRig.BOB));
	}

	@Test
	public void entriesAreFoundByTypeAndMessageId() {
		HistoryEntry chat = new HistoryEntry("hello", HistoryEntry.TYPE_CALL);
		chat.msgId = "m-2";
		history.addToHistory(ClientRig.BOB, chat);

		assertTrue(history.getHistoryEntry(HistoryEntry.TYPE_CALL, "m-2") != null);
		assertEquals(null, history.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, "m-2"));
		assertEquals(null, history.getHistoryEntry(HistoryEntry.TYPE_CALL, (String) null));
	}

	/**
	 * A history file of version 2 (before the group chat tables) is brought forward when it is first
	 * opened, which happens before the app knows the local user: its group chats become sessions.
	 */
	@Test
	public void aVersion2HistoryIsUpgradedBeforeTheUserIsKnown() {
		java.io.File file = rig.context.getDatabasePath("com.meldevo.oblafen.history.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE HISTORY_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, remote_uri TEXT,"
				+ " remote_name TEXT, type INTEGER, direction INTEGER, sns INTEGER, content TEXT, content2 TEXT,"
				+ " content3 TEXT, content4 TEXT, content5 TEXT, content6 TEXT, msgid TEXT, date INTEGER, read INTEGER, extra INTEGER)");
		ContentValues row = new ContentValues();
		row.put("owner", ClientRig.ALICE);
		row.put("remote_uri", ClientRig.BOB);
		row.put("type", HistoryEntry.TYPE_GROUP_CHAT);
		row.put("content", "hello all");
		row.put("content2", "group-1");
		row.put("msgid", "m-3");
		row.put("date", 1000L);
		row.put("read", 1);
		row.put("extra", 0);
		old.insert("HISTORY_TABLE", null, row);
		old.setVersion(2);
		old.close();

		Cursor sessions = rig.context.getContentResolver().query(GroupChatUris.GROUP_CHAT_URI, null,
				"group_session_id=?", new String[] { "group-1" }, null);
		assertEquals(1, sessions.getCount());
		sessions.close();
	}

	@Test
	public void snasHeaderNamesTheSocialNetwork() {
		assertEquals(2, HistoryServiceImpl.getSns("Twitter"));
		assertEquals(-1, HistoryServiceImpl.getSns("Myspace"));
		assertFalse(HistoryServiceImpl.getSns("facebook") < 0);
	}

	/** A photo posted to a social network goes out as its image, not as a chat text of its path. */
	@Test
	public void anUploadedPhotoLeavesNoChatTextOfItsPath() throws Exception {
		rig.client.signIn();
		assertTrue(rig.states.signedIn.await(10, java.util.concurrent.TimeUnit.SECONDS));
		SnasServiceImpl snas = (SnasServiceImpl) rig.client.getService("snas");
		snas.loginXmpp(0);
		snas.uploadPhoto(0, new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF }, "/sdcard/DCIM/beach.jpg");
		assertEquals(0, ((SnasMessage) snas.getMessages().get(0)).status);
		assertTrue(history.getAllHistory(ClientRig.ALICE).isEmpty());
	}
}
