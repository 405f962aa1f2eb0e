package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.ListView;

import com.meldevo.mms.transaction.SmsReceiverService;
import com.meldevo.standin.telephony.MessageStoreProvider;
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

import oblafen.history.HistoryEntry;

/**
 * An SMS the app, the phone's SMS app, has filed shows its thread in the history tab, and the
 * thread's row opens the chat with the SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistorySmsThreadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningService running;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MessageStoreProvider.class, "sms;mms;mms-sms");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        running = signIn();
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void receivedSmsThreadIsListedAndOpensItsChat() throws Exception {
        // The platform delivers the SMS to the default SMS app's receiver, which files it.
        Intent sms = ProvisioningSMSReceiverTest.textSms("+16505550002", "lunch?");
        String receiver = null;
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0)) {
            if (Manifest.permission.BROADCAST_SMS.equals(r.activityInfo.permission)) {
                receiver = r.activityInfo.name;
            }
        }
        app.sendOrderedBroadcast(new Intent(sms).setAction(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setClassName(app, receiver), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent filing = shadowOf(app).getNextStartedService();
        while (!SmsReceiverService.class.getName().equals(filing.getComponent().getClassName())) {
            filing = shadowOf(app).getNextStartedService();
        }
        SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class, filing).create().startCommand(0, 1).get();
        assertTrue(waitFor(running, () -> shadowOf(service).isStoppedBySelf()));

        // The history tab lists the thread with its SMS.
        ChatHistoryFragment history = new HomeSupport(running).tab(R.id.tab_history, ChatHistoryFragment.class);
        ListView list = (ListView) history.getView().findViewById(android.R.id.list);
        assertTrue(waitFor(running, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        ChatHistoryItem row = (ChatHistoryItem) list.getAdapter().getItem(0);
        assertNotNull(row.historyEntry);
        assertEquals("lunch?", String.valueOf(row.text));

        // Its tap opens the chat with the sender, which shows the SMS.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        assertEquals("+16505550002", chat.chatBundle.chatUri.getUsername());
        ListView rows = chat.getChatListView();
        assertTrue(waitFor(running, () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        assertEquals("lunch?", ((HistoryEntry) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).content);
    }
}
