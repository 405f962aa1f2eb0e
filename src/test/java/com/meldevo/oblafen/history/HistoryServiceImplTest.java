package com.meldevo.oblafen.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.meldevo.oblafen.ClientRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.history.HistoryContract;
import oblafen.history.HistoryEntry;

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

	@Test
	public void snasHeaderNamesTheSocialNetwork() {
		assertEquals(2, HistoryServiceImpl.getSns("Twitter"));
		assertEquals(-1, HistoryServiceImpl.getSns("Myspace"));
		assertFalse(HistoryServiceImpl.getSns("facebook") < 0);
	}
}
