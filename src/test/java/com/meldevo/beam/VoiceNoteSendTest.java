package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.beam.views.FileTransferPopupItemsAdapter;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/**
 * A voice note recorded with the app's recorder, or in a chat's voice note panel, is sent to the
 * contact.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteSendTest {

    private static final String BOB = "+33698765432";

    private RunningService running;
    private Network.Party bob;

    @Before
    public void setUp() throws Exception {
        running = ChatTestSupport.signIn();
        bob = ImsEngine.network().addParty(BOB, "Bob");
        bob.caps = 32;
    }

    @After
    public void tearDown() {
        // The app lets go of the service's client before the service goes.
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
    }

    @Test
    public void recordedVoiceNoteReachesContact() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(running.waitFor(() -> OblafenController.isConnected()));
        ArrayList<Uri> to = new ArrayList<Uri>();
        to.add(new Uri(ContactHelper.formatToSipUri(BOB), "Bob"));
        // The in-call menu's voice note entry, with the app's own recorder.
        FileTransferActivity.startTransfer(chat, to, 10, false, null);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();

        Intent record = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(AudioRecorderActivity.class.getName(), record.getComponent().getClassName());
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, record).setup().get();
        recorder.findViewById(R.id.audio_recorder_start).performClick();
        running.waitFor(() -> false, 300);
        recorder.findViewById(R.id.audio_recorder_stop).performClick();
        // The recorder stops a moment later, on its own thread.
        running.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return false;
        }, 1500);
        recorder.findViewById(R.id.audio_recorder_send).performClick();
        assertTrue(recorder.isFinishing());
        String path = shadowOf(recorder).getResultIntent().getStringExtra("recordAudioPath");
        String name = new java.io.File(path).getName();
        shadowOf(transfer).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        assertTrue(running.waitFor(() -> bob.files.containsKey(name)));
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void voiceNoteFromChatPanelReachesContact() throws Exception {
        // The contact's card from the home pager, its chat, the chat's share sheet, its voice note
        // entry: the chat's own voice note panel.
        Network.Party carol = ChatTestSupport.rcsContact(running, "+33611111112", "Carol");
        new AddressBookSupport().addContact("Carol", "+33611111112");
        ContactCardActivity card = new HomeSupport(running).contactCard();
        assertTrue(running.waitFor(() -> card.findViewById(R.id.chat_btn).hasOnClickListeners()));
        card.findViewById(R.id.chat_btn).performClick();
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        assertNull(ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.audio));
        View panel = chat.findViewById(R.id.voice_note_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The panel shows its circle, its seconds and its buttons, each with its word.
        for (int id : new int[] { R.id.voice_note_progress, R.id.voice_note_time, R.id.voice_note_cancel,
                R.id.voice_note_play, R.id.voice_note_record, R.id.voice_note_send }) {
            VideoNoteSendTest.assertShown(panel.findViewById(id));
        }
        View record = panel.findViewById(R.id.voice_note_record);
        record.performClick();
        running.waitFor(() -> false, 300);
        record.performClick();
        panel.findViewById(R.id.voice_note_send).performClick();

        assertTrue(running.waitFor(() -> !carol.files.isEmpty()));
        ListView rows = chat.getChatListView();
        // the row listed before the main looper's clock runs on to the chat's delayed row updates:
        // the new entry comes through the app's receiver, the updates straight from the engine
        assertTrue(running.waitFor(() -> rows.getAdapter().getCount() == 1));
        assertTrue(ChatTestSupport.waitFor(running, () -> rows.getAdapter().getCount() == 1
                && ((HistoryEntry) rows.getAdapter().getItem(0)).extraFlags == 4));
    }

    /** Recording again in the chat's voice note panel throws the earlier note away. */
    @Test
    public void recordingAgainDropsTheEarlierNote() throws Exception {
        ChatTestSupport.rcsContact(running, "+33611111112", "Carol");
        new AddressBookSupport().addContact("Carol", "+33611111112");
        ContactCardActivity card = new HomeSupport(running).contactCard();
        assertTrue(running.waitFor(() -> card.findViewById(R.id.chat_btn).hasOnClickListeners()));
        card.findViewById(R.id.chat_btn).performClick();
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        assertNull(ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.audio));
        View record = chat.findViewById(R.id.voice_note_view).findViewById(R.id.voice_note_record);
        for (int i = 0; i < 2; i++) {
            record.performClick();
            running.waitFor(() -> false, 300);
            record.performClick();
        }
        java.io.File[] notes = chat.getCacheDir().listFiles((dir, name) -> name.startsWith("voice_note_"));
        assertEquals(1, notes.length);
    }

    /** The in-call recorder opened for five minutes shows five minutes before it starts. */
    @Test
    public void recorderShowsTheDurationItWasOpenedWith() throws Exception {
        AudioRecorderActivity recorder = inCallRecorder(5 * 60 * 1000);
        assertEquals("05:", ((TextView) recorder.findViewById(R.id.audio_recorder_min_counter)).getText().toString());
        assertEquals("00", ((TextView) recorder.findViewById(R.id.audio_recorder_sec_counter)).getText().toString());
    }

    /** Two seconds into a five-minute recording the recorder shows 4:58 left (4:57 at a tick's edge). */
    @Test
    public void recorderCountsDownTheTimeLeft() throws Exception {
        AudioRecorderActivity recorder = inCallRecorder(5 * 60 * 1000);
        recorder.findViewById(R.id.audio_recorder_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("04:", ((TextView) recorder.findViewById(R.id.audio_recorder_min_counter)).getText().toString());
        String sec = ((TextView) recorder.findViewById(R.id.audio_recorder_sec_counter)).getText().toString();
        assertTrue(sec, sec.equals("58") || sec.equals("57"));
        recorder.findViewById(R.id.audio_recorder_stop).performClick();
    }

    /** The recorder the in-call screen opens for an unanswered call, for the given length. */
    private AudioRecorderActivity inCallRecorder(int duration) {
        Activity call = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> to = new ArrayList<String>();
        to.add(ContactHelper.formatToSipUri(BOB));
        return Robolectric.buildActivity(AudioRecorderActivity.class,
                AudioRecorderActivity.createIntent(call, 1, to, duration)).setup().get();
    }
}
