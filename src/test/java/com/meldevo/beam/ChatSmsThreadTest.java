package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.meldevo.mms.transaction.MessagingNotification;
import com.meldevo.tool.SmartMmsDbObserver;
import com.oblafen.service.RunningService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

/**
 * An SMS chat opened with the app as the phone's SMS app is the thread on screen (no notification
 * for it), and its messages are marked read in the phone's message store; it reloads only when
 * something changed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSmsThreadTest {

    /** Plays the phone's message store: thread 9 for any recipients; keeps what is marked read. */
    public static class Store extends ContentProvider {
        static final List<Uri> markedRead = new ArrayList<Uri>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            if (uri.getPath() != null && uri.getPath().startsWith("/threadID")) {
                c.addRow(new Object[]{9L});
            }
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            if (Integer.valueOf(1).equals(v.getAsInteger("read"))) {
                markedRead.add(uri);
            }
            return 1;
        }
    }

    @Test
    public void openedSmsChatIsTheActiveThreadAndRead() throws Exception {
        Robolectric.setupContentProvider(Store.class, "mms-sms");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        RunningService running = signIn();
        try {
            openSmsChat(running, "+33644444444");

            assertEquals(9L, MessagingNotification.getActiveThread());
            assertTrue(String.valueOf(Store.markedRead),
                    Store.markedRead.contains(Uri.withAppendedPath(Telephony.Threads.CONTENT_URI, "9")));
        } finally {
            running.destroy();
        }
    }

    /** The open SMS chat does not reload while nothing changes, nor once it is closed. */
    @Test
    public void openSmsChatDoesNotReloadWhenNothingChanged() throws Exception {
        newPhoneMessageStore();
        RunningService running = signIn();
        AtomicInteger reloads = new AtomicInteger();
        SmartMmsDbObserver.Callback counter = reloads::incrementAndGet;
        Callable<Boolean> idle = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return false;
        };
        try {
            ChatActivity chat = openSmsChat(running, "+33644444444");
            SmartMmsDbObserver.addLister(counter);
            running.waitFor(idle, 5000);
            assertEquals(0, reloads.get());

            chat.onBackPressed();
            assertTrue(chat.isFinishing());
            ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(chat);
            running.waitFor(idle, 5000);
            assertEquals(0, reloads.get());
        } finally {
            SmartMmsDbObserver.removeListener(counter);
            running.destroy();
            forgetPhoneMessageStore();
        }
    }
}
