package com.meldevo.mms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;

import com.meldevo.mms.SignInChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SMS sent by the app as the default SMS app: the composed text goes to every recipient of the
 * thread and is filed in the sent box under the thread the telephony provider gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private Context context;
    private TelephonyProvider sms;

    /** Plays the telephony provider: gives thread 7 for any recipients, records what is filed. */
    public static class TelephonyProvider extends ContentProvider {
        final List<ContentValues> inserted = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            if (uri.getPath() != null && uri.getPath().startsWith("/threadID")) {
                c.addRow(new Object[]{7L});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sms = Robolectric.setupContentProvider(TelephonyProvider.class, "sms");
        Robolectric.setupContentProvider(TelephonyProvider.class, "mms-sms");
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @Test
    public void composedTextIsSentToEveryRecipientAndFiledInTheThread() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        assertTrue(SignInChecker.isDefaultSmsApp(context));

        ConversationIdResolver recipients = ConversationIdResolver.fromAddresses(Arrays.asList("+4915550001", "+4915550002"), false);
        Conversation conversation = Conversation.getForRecipients(context, recipients, true);
        MessageComposer composer = MessageComposer.create(context);
        composer.setConversation(conversation);
        composer.setText("see you at 8");
        composer.setAddresses(conversation.getRecipients().getAddresses());
        conversation.send();

        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+4915550002", last.getDestinationAddress());
        assertEquals("see you at 8", last.getText());
        assertEquals(2, sms.inserted.size());
        assertEquals("+4915550001", sms.inserted.get(0).getAsString("address"));
        assertEquals(Long.valueOf(7), sms.inserted.get(0).getAsLong("thread_id"));
        assertEquals(7, conversation.getThreadId());
        assertEquals("see you at 8", conversation.getSnippet());
        assertEquals(1, conversation.getMessageCount());
    }

    @Test
    public void textLongerThanOneSmsIsSentInParts() {
        // the phone's SMS service, which the platform asks for the subscription to divide a text for
        final android.os.IBinder service = new android.os.Binder();
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", com.android.internal.telephony.ISms.class,
                org.robolectric.util.ReflectionHelpers.createDelegatingProxy(com.android.internal.telephony.ISms.class, new Object() {
                    public android.os.IBinder asBinder() {
                        return service;
                    }
                }));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            text.append("word ").append(i).append(", ");
        }
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        Conversation conversation = Conversation.getForRecipients(context,
                ConversationIdResolver.fromAddress("+4915550001", false, false), true);
        MessageComposer composer = MessageComposer.create(context);
        composer.setConversation(conversation);
        composer.setText(text.toString());
        composer.setAddresses(conversation.getRecipients().getAddresses());
        conversation.send();

        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("+4915550001", sent.getDestinationAddress());
        assertEquals(2, sent.getParts().size());
        assertEquals(text.toString(), String.join("", sent.getParts()));
        assertEquals(text.toString(), sms.inserted.get(0).getAsString("body"));
    }

    @Test
    public void sendWithoutComposedTextSendsNoSms() {
        Conversation conversation = Conversation.getForRecipients(context,
                ConversationIdResolver.fromAddress("+4915550001", false, false), true);
        conversation.send();

        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(sms.inserted.isEmpty());
        assertEquals(1, conversation.getMessageCount());
    }

    @Test
    public void anotherDefaultSmsAppMeansNotSignedIn() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.other.sms");
        assertFalse(SignInChecker.isSignedIn(context));
    }

    @Test
    public void addressListIsSplitWithoutDuplicates() {
        ConversationIdResolver list = ConversationIdResolver.fromAddress("+49 155 50001; +4915550002;+49 155 50001", false, true);

        assertEquals(Arrays.asList("+49 155 50001", "+4915550002"), Arrays.asList(list.getAddresses()));
        assertEquals("+4915550001", list.get(0).getNumber());
    }
}
