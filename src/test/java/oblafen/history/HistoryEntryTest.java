package oblafen.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryEntryTest
{
    private static Object roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator creator)
    {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void entriesKeepEveryParcelledField()
    {
        HistoryEntry entry = new HistoryEntry("hello", HistoryEntry.TYPE_GROUP_CHAT);
        entry.remoteUri = "sip:bob@localhost";
        entry.isOutgoing = false;
        entry.isRead = false;
        entry.resumeToken = "resumable1024";
        entry.sns = 2;
        entry.readOnce = true;
        entry.rowId = 7;

        HistoryEntry back = (HistoryEntry) roundTrip(entry, HistoryEntry.CREATOR);
        assertEquals(HistoryEntry.TYPE_GROUP_CHAT, back.type);
        assertEquals("sip:bob@localhost", back.remoteUri);
        assertFalse(back.isOutgoing);
        assertFalse(back.isRead);
        assertEquals(2, back.sns);
        assertTrue(back.readOnce);
        assertEquals(7, back.rowId);

        GroupChatEntry chat = new GroupChatEntry();
        chat.rowId = 3;
        chat.subject = "team";
        chat.participants = "sip:bob@localhost;sip:carol@localhost";
        chat.state = 2;
        chat.iconPath = "/icons/team.png";
        GroupChatEntry chatBack = (GroupChatEntry) roundTrip(chat, GroupChatEntry.CREATOR);
        assertEquals(3, chatBack.rowId);
        assertEquals("team", chatBack.subject);
        assertEquals(chat.participants, chatBack.participants);
        assertEquals(2, chatBack.state);
        assertEquals("/icons/team.png", chatBack.iconPath);
    }

    @Test
    public void typesAddedAfterEmergencyKeepTheStoredNumbers()
    {
        assertEquals(8, HistoryEntry.TYPE_FILE_TRANSFER);
        assertEquals(13, HistoryEntry.TYPE_EMERGENCY);
        assertTrue(HistoryEntry.TYPE_GROUP_FILE > HistoryEntry.TYPE_EMERGENCY);
        // chat entries are the types the messaging and group chat services write
        assertEquals(HistoryEntry.TYPE_CALL, HistoryEntry.TYPE_CHAT);
        assertEquals(HistoryEntry.TYPE_AUDIO, HistoryEntry.TYPE_GROUP_CHAT);
    }

    @Test
    public void onlyTransfersWithAResumeTokenResume()
    {
        HistoryEntry transfer = new HistoryEntry("f.jpg", HistoryEntry.TYPE_FILE_TRANSFER);
        transfer.resumeToken = "resumable2048";
        assertTrue(transfer.isResumable());
        assertEquals(2048, transfer.getResumeOffset());
        transfer.resumeToken = "resumableX";
        assertEquals(0, transfer.getResumeOffset());
        HistoryEntry chat = new HistoryEntry("hi", HistoryEntry.TYPE_CHAT);
        chat.resumeToken = "resumable2048";
        assertFalse(chat.isResumable());
    }
}
