package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;

import com.meldevo.core.SmsAddressCache;
import com.meldevo.core.SmsAddressCacheTest;
import com.oblafen.service.ProvisioningSMSReceiverTest;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

/**
 * An incoming SMS is filed by the app, the phone's SMS app, in its thread and notified, and the
 * notification opens its thread: the notification's screen finds the thread's sender and opens
 * the chat with that number, which shows the SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSmsNotificationActivityTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        // The device's conversation tables: thread 1 with +16505550002.
        Robolectric.setupContentProvider(SmsAddressCacheTest.MmsSmsProvider.class, "mms-sms");
        Robolectric.setupContentProvider(SmsAddressCacheTest.SmsProvider.class, "sms");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        running = signIn();
        SmsAddressCache.getInstance().init(RuntimeEnvironment.getApplication().getContentResolver());
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void notificationOpensTheThreadsChat() throws Exception {
        // The phone receives an SMS from the sender of thread 1. The platform delivers it first to
        // the default SMS app's receiver, which the app files in the thread.
        Application app = RuntimeEnvironment.getApplication();
        Intent sms = ProvisioningSMSReceiverTest.textSms("+16505550002", "lunch?");
        deliverSms(running, sms);

        // Then every receiver of SMS hears it, the service's among them: the app notifies it.
        app.sendOrderedBroadcast(sms, null);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(running, () -> shadowOf(nm).getNotification(784538884) != null));
        Notification notified = shadowOf(nm).getNotification(784538884);
        assertEquals("lunch?", String.valueOf(shadowOf(notified).getContentText()));

        // Its tap opens the thread's chat.
        Intent tap = shadowOf(notified.contentIntent).getSavedIntent();
        NativeSmsNotificationActivity screen = Robolectric.buildActivity(NativeSmsNotificationActivity.class, tap)
                .setup().get();
        assertTrue(screen.isFinishing());

        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Uri remote = chat.getParcelableExtra("EXTRA_URI");
        assertEquals("+16505550002", remote.getUsername());

        ChatActivity opened = open(running, ChatActivity.class, chat);
        assertEquals(remote, opened.chatBundle.chatUri);

        // The chat shows the SMS, filed in the thread the notification named.
        ListView rows = opened.getChatListView();
        assertTrue(waitFor(running, () -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() > 0));
        HistoryEntry last = (HistoryEntry) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
        assertEquals("lunch?", last.content);
        assertFalse(last.isOutgoing);
        try (Cursor filed = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"thread_id"},
                "body = ?", new String[]{"lunch?"}, null)) {
            assertTrue(filed.moveToFirst());
            assertEquals(tap.getData().getLastPathSegment(), filed.getString(0));
        }
    }

    /** A long SMS comes as two parts in one intent: the notification shows the whole text. */
    @Test
    public void notificationShowsEveryPartOfALongSms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object[] first = (Object[]) ProvisioningSMSReceiverTest.textSms("+16505550002", "lunch at noon, ").getExtras().get("pdus");
        Object[] second = (Object[]) ProvisioningSMSReceiverTest.textSms("+16505550002", "same place?").getExtras().get("pdus");
        Intent sms = ProvisioningSMSReceiverTest.textSms("+16505550002", "");
        sms.putExtra("pdus", new Object[] { first[0], second[0] });
        deliverSms(running, sms);

        app.sendOrderedBroadcast(sms, null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(running, () -> shadowOf(nm).getNotification(784538884) != null));
        Notification notified = shadowOf(nm).getNotification(784538884);
        assertEquals("lunch at noon, same place?", String.valueOf(shadowOf(notified).getContentText()));
    }
}
