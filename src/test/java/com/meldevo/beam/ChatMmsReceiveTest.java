package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.oblafen.service.ProvisioningSMSReceiverTest;
import com.oblafen.service.RunningService;
import com.oblafen.service.flootingwindow.FloatingChatWindow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.history.HistoryEntry;

/**
 * An MMS with a picture reaches the app, the default SMS app, as the platform's WAP push: the app
 * downloads it through the platform, files it in the phone's message store, and shows it in the
 * floating chat, whose tap opens the chat with its sender on the picture and its text, and in the
 * status bar, whose tap opens the sender's thread; a tap on the picture opens it. An SMS chat open
 * on screen shows SMS and picture messages as they come.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMmsReceiveTest {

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

    @Test
    public void pictureMmsIsShownInTheFloatingChatAndTheSmsChat() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app).clearStartedServices();

        // The phone receives the MMS centre's notice and hands it to the default SMS app's receiver
        // of MMS pushes; the platform downloads the message where the app asks.
        receiveMms(running, "+33644444444", jpeg.toByteArray(), "from the beach");

        // The app, in the background, shows the picture in its floating chat.
        Intent show = started(running, FloatingChatWindow.class);
        FloatingChatWindow window = Robolectric.buildService(FloatingChatWindow.class, show).create().startCommand(0, 1).get();
        android.view.View view = window.getWindow(4);
        assertTrue(((android.widget.TextView) view.findViewById(R.id.floating_name)).getText().toString().contains("+33644444444"));
        assertEquals("from the beach", ((android.widget.TextView) view.findViewById(R.id.floating_msg)).getText().toString());
        Bundle shown = show.getBundleExtra("data");
        shown.setClassLoader(HistoryEntry.class.getClassLoader());
        HistoryEntry entry = shown.getParcelable("EXTRA_HISTORY_ENTRY");
        assertEquals("image", entry.mimeType);
        assertEquals("from the beach", entry.resumeToken);
        try (InputStream in = app.getContentResolver().openInputStream(android.net.Uri.parse(entry.content))) {
            assertArrayEquals(jpeg.toByteArray(), in.readAllBytes());
        }

        // The status bar tells of the picture message, and its tap opens the sender's thread.
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(running, () -> shadowOf(nm).getNotification(784538884) != null));
        android.app.Notification notified = shadowOf(nm).getNotification(784538884);
        assertEquals(app.getString(R.string.notification_new_mms), String.valueOf(shadowOf(notified).getContentText()));
        Intent tap = shadowOf(notified.contentIntent).getSavedIntent();
        NativeSmsNotificationActivity thread = Robolectric.buildActivity(NativeSmsNotificationActivity.class, tap).setup().get();
        Intent threadChat = shadowOf(thread).getNextStartedActivity();
        assertEquals("+33644444444", ((oblafen.Uri) threadChat.getParcelableExtra("EXTRA_URI")).getUsername());

        // A tap on the message opens the chat with the sender, which shows the picture in its row.
        view.findViewById(R.id.floating_msg).performClick();
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        android.widget.ListView rows = chat.getChatListView();
        assertTrue(waitFor(running, () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
        // filed now, dated in the chat's milliseconds
        HistoryEntry filed = (HistoryEntry) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
        assertTrue(Math.abs(filed.timestamp - System.currentTimeMillis()) < 86400000L);
        android.view.View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        android.widget.ImageView preview = (android.widget.ImageView) row.findViewById(R.id.ft_preview);
        assertEquals(android.view.View.VISIBLE, preview.getVisibility());
        for (android.view.View v = preview; v != row; v = (android.view.View) v.getParent()) {
            assertEquals(android.view.View.VISIBLE, v.getVisibility());
        }
        Bitmap shownPicture = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(8, shownPicture.getWidth());
        assertEquals(6, shownPicture.getHeight());

        // Under the picture, the message's text; a tap opens the picture in the app's viewer.
        android.view.View picture = row.findViewById(R.id.chat_image_video_transfer_preview);
        assertEquals("from the beach", ((android.widget.TextView) picture.findViewById(R.id.ft_file_name)).getText().toString());
        picture.performClick();
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) photo.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth());
    }

    /** A picture message opened in the viewer is shared and viewed as the message's own picture. */
    @Test
    public void pictureMmsIsSharedAndViewedFromTheViewer() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app).clearStartedServices();
        receiveMms(running, "+33644444444", jpeg.toByteArray(), "from the beach");
        Bundle shown = started(running, FloatingChatWindow.class).getBundleExtra("data");
        shown.setClassLoader(HistoryEntry.class.getClassLoader());
        String part = ((HistoryEntry) shown.getParcelable("EXTRA_HISTORY_ENTRY")).content;
        assertTrue(part.startsWith("content://mms/"));

        Intent open = new Intent(app, PhotoViewActivity.class).putExtra("EXTRA_FILE_PATH", part);
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();

        assertTrue(shadowOf(photo).clickMenuItem(1));
        Intent share = shadowOf(photo).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(android.net.Uri.parse(part), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        assertTrue(shadowOf(photo).clickMenuItem(2));
        Intent view = shadowOf(photo).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(android.net.Uri.parse(part), view.getData());
    }

    /**
     * Two MMS are downloaded at once and the later one ends first: the app stays up for the
     * earlier one, files it too, and stops only then.
     */
    @Test
    public void twoMmsDownloadedAtOnceAreBothFiled() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app).clearStartedServices();
        org.robolectric.android.controller.ServiceController<com.meldevo.mms.transaction.TransactionService> downloads =
                Robolectric.buildService(com.meldevo.mms.transaction.TransactionService.class,
                        pushMms("+33644444444", "http://mmsc.example/m/1")).create().startCommand(0, 1);
        android.telephony.SmsManager sms = android.telephony.SmsManager.getDefault();
        org.robolectric.shadows.ShadowSmsManager.DownloadMultimediaMessageParams first = shadowOf(sms).getLastDownloadedMultimediaMessageParams();
        downloads.withIntent(pushMms("+33655555555", "http://mmsc.example/m/2")).startCommand(0, 2);
        org.robolectric.shadows.ShadowSmsManager.DownloadMultimediaMessageParams second = shadowOf(sms).getLastDownloadedMultimediaMessageParams();
        assertEquals("http://mmsc.example/m/2", second.getLocationUrl());

        downloaded(second, com.meldevo.service.mms.MmsDecoderTest.retrieveConf("+33655555555", jpeg.toByteArray(), "second"));
        assertFalse(shadowOf(downloads.get()).isStoppedBySelf());

        downloaded(first, com.meldevo.service.mms.MmsDecoderTest.retrieveConf("+33644444444", jpeg.toByteArray(), "first"));
        assertTrue(shadowOf(downloads.get()).isStoppedBySelf());
        try (android.database.Cursor inbox = app.getContentResolver().query(android.provider.Telephony.Mms.Inbox.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, inbox.getCount());
        }
    }

    /** The MMS centre's notice reaches the app's receiver of MMS pushes, which starts a download. */
    private Intent pushMms(String from, String location) throws Exception {
        Intent push = new Intent(android.provider.Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message")
                .putExtra("data", com.meldevo.service.mms.MmsDecoderTest.notificationInd(from, location));
        android.content.pm.ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo;
        app.sendBroadcast(push.setClassName(receiver.packageName, receiver.name));
        return started(running, com.meldevo.mms.transaction.TransactionService.class);
    }

    /** The platform writes the downloaded message where the app asked and reports it done. */
    private void downloaded(org.robolectric.shadows.ShadowSmsManager.DownloadMultimediaMessageParams download, byte[] pdu) throws Exception {
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(download.getContentUri())) {
            out.write(pdu);
        }
        download.getDownloadedIntent().send(app, android.app.Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * With the SMS chat open, two SMS a few seconds apart and a picture message from its number
     * show in it as they come, and so does an SMS sent from it.
     */
    @Test
    public void openSmsChatShowsMessagesAsTheyCome() throws Exception {
        ChatActivity chat = openSmsChat(running, "+33644444444");
        deliverSms(running, ProvisioningSMSReceiverTest.textSms("+33644444444", "lunch?"));
        assertTrue(shownOnReload(chat, "lunch?", false));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        deliverSms(running, ProvisioningSMSReceiverTest.textSms("+33644444444", "at noon"));
        assertTrue(shownOnReload(chat, "at noon", false));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        receiveMms(running, "+33644444444", jpeg.toByteArray(), "from the beach");
        assertTrue(shownOnReload(chat, "content://mms/part/", false));

        ((android.widget.EditText) chat.findViewById(R.id.chat_composer)).setText("see you");
        chat.findViewById(R.id.chat_send_button).performClick();
        assertTrue(shownOnReload(chat, "see you", true));
    }

    /**
     * Waits for the row as long as the store's observer may put the chat's reload off: it spaces
     * reloads by the rate of changes, up to a minute (tool/Tracker).
     */
    private boolean shownOnReload(ChatActivity chat, String content, boolean outgoing) throws Exception {
        return running.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shows(chat, content, outgoing);
        }, com.meldevo.tool.Tracker.DEFAULT_MAX_DELAY + 10000);
    }

    /** The chat has a row of this direction whose content starts so. */
    private static boolean shows(ChatActivity chat, String content, boolean outgoing) {
        android.widget.ListAdapter rows = chat.getChatListView().getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            HistoryEntry row = (HistoryEntry) rows.getItem(i);
            if (row.isOutgoing == outgoing && String.valueOf(row.content).startsWith(content)) {
                return true;
            }
        }
        return false;
    }
}
