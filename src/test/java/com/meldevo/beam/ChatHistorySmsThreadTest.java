package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.oblafen.service.ProvisioningSMSReceiverTest;
import com.oblafen.service.RunningService;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.history.HistoryEntry;

/**
 * The SMS and the picture message the app, the phone's SMS app, has filed show their threads in
 * the history tab, the picture message's as a picture message; a thread's row opens the chat with
 * its message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistorySmsThreadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningService running;

    @Before
    public void setUp() throws Exception {
        newPhoneMessageStore();
        running = signIn();
    }

    @After
    public void tearDown() {
        running.destroy();
        forgetPhoneMessageStore();
    }

    private static ChatHistoryItem row(ListView list, String number) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatHistoryItem item = (ChatHistoryItem) list.getAdapter().getItem(i);
            if (item.historyEntry != null && item.historyEntry.remoteUri.contains(number)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void receivedThreadsAreListedAndOpenTheirChat() throws Exception {
        // The platform delivers an SMS to the default SMS app's receiver, which files it; a
        // picture message's notice reaches the app's receiver of MMS pushes, the app has the
        // platform download it and files it.
        deliverSms(running, ProvisioningSMSReceiverTest.textSms("+16505550002", "lunch?"));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        receiveMms(running, "+33644444444", jpeg.toByteArray(), "from the beach");
        started(running, com.oblafen.service.flootingwindow.FloatingChatWindow.class);

        // The history tab lists both threads, the loading indicator gone.
        ChatHistoryFragment history = new HomeSupport(running).tab(R.id.tab_history, ChatHistoryFragment.class);
        ListView list = (ListView) history.getView().findViewById(android.R.id.list);
        assertTrue(waitFor(running, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && history.progressBar.getVisibility() == View.GONE));
        assertEquals("lunch?", String.valueOf(row(list, "16505550002").text));
        assertEquals(app.getString(R.string.chat_history_mms), String.valueOf(row(list, "33644444444").text));

        // The SMS thread's row opens the chat with the sender, which shows the SMS.
        int position = ((android.widget.ArrayAdapter) list.getAdapter()).getPosition(row(list, "16505550002"));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        assertEquals("+16505550002", chat.chatBundle.chatUri.getUsername());
        ListView rows = chat.getChatListView();
        assertTrue(waitFor(running, () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        assertEquals("lunch?", ((HistoryEntry) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).content);
    }
}
