package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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

/**
 * An incoming SMS is notified, and the notification opens its thread: the notification's screen
 * finds the thread's sender and opens the chat with that number.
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
        // The phone receives an SMS from the sender of thread 1; the app, the default SMS app,
        // notifies it.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                ProvisioningSMSReceiverTest.textSms("+16505550002", "lunch?"), null);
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
    }
}
