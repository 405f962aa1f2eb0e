package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meldevo.core.SmsAddressCache;
import com.meldevo.core.SmsAddressCacheTest;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.Uri;

/**
 * The phone's notification of an incoming SMS opens its thread: the notification's screen finds
 * the thread's sender and opens the chat with that number.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSmsNotificationActivityTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        // The device's conversation tables: thread 1 with +16505550002.
        Robolectric.setupContentProvider(SmsAddressCacheTest.MmsSmsProvider.class, "mms-sms");
        Robolectric.setupContentProvider(SmsAddressCacheTest.SmsProvider.class, "sms");
        running = signIn();
        SmsAddressCache.getInstance().init(RuntimeEnvironment.getApplication().getContentResolver());
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void notificationOpensTheThreadsChat() throws Exception {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NativeSmsNotificationActivity.class)
                .setData(android.net.Uri.parse("content://mms-sms/conversations/1"));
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
