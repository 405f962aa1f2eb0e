package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.service.mms.MmsDecoder;
import com.meldevo.standin.media.MediaStoreProvider;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * A picture sent from the chat with a contact who has no RCS client goes out as an MMS: the app,
 * as the default SMS app, files the message in the contact's thread and hands the phone's MMS
 * sender the encoded message, which reaches the MMS centre with the picture; the platform's sent
 * notice files it as sent. The chat, the number's first, lists it, and lists it still once left
 * and opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningService running;

    @Before
    public void setUp() throws Exception {
        newPhoneMessageStore();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        running = signIn();
    }

    @After
    public void tearDown() {
        running.destroy();
        forgetPhoneMessageStore();
    }

    @Test
    public void pictureGoesAsMmsToContactWithoutRcs() throws Exception {
        Network.Party eve = ImsEngine.network().addParty("+33644444444", "Eve");
        eve.caps = 0;
        ChatActivity chat = openSmsChat(running, "+33644444444");

        // The chat's attach button, its take-photo entry: the camera writes the picture where it
        // is told, the preview sends it.
        Intent sharing = share(chat, FileTransferPopupItemsAdapter.FileTransferItem.take_photo);
        // The chat goes behind the screens it opens, and comes back once they are done.
        Instrumentation screens = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        screens.callActivityOnPause(chat);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class, sharing).setup().get();
        Intent capture = shadowOf(transfer).getNextStartedActivityForResult().intent;
        android.net.Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture;
        try (Cursor c = chat.getContentResolver().query(output, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            picture = new File(c.getString(0));
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(transfer).receiveResult(capture, Activity.RESULT_OK, new Intent());
        ChatTestSupport.acceptPreview(running, transfer, shadowOf(transfer).getNextStartedActivityForResult().intent);
        running.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams() != null);
        assertTrue(transfer.isFinishing());
        screens.callActivityOnResume(chat);

        ShadowSmsManager.SendMultimediaMessageParams mms = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
        assertNotNull(mms);
        // The MMS centre's side: what the platform reads from the Uri it was given is the message
        // with the picture.
        MmsDecoder sent;
        try (InputStream in = app.getContentResolver().openInputStream(mms.getContentUri())) {
            sent = new MmsDecoder(in.readAllBytes());
        }
        sent.parse();
        assertEquals(1, sent.getHeaders().getParts().size());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), sent.getHeaders().getParts().get(0).getData());
        // Filed as sent only once the platform's sent notice tells it was.
        assertEquals(Telephony.Mms.MESSAGE_BOX_OUTBOX, box());
        mms.getSentIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Telephony.Mms.MESSAGE_BOX_SENT, box());
        assertEquals(0, eve.files.size());
        // The chat, the number's first, lists the picture message, and still once left and opened again.
        assertTrue(waitFor(running, () -> listsPicture(chat)));
        chat.onBackPressed(); // the share sheet, still open, closes
        assertTrue(waitFor(running, () -> chat.getCurrentFragment() == null));
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        ChatActivity again = openSmsChat(running, "+33644444444");
        assertTrue(waitFor(running, () -> listsPicture(again)));
    }

    /** The chat's one row, the picture message sent. */
    private static boolean listsPicture(ChatActivity chat) {
        android.widget.ListAdapter rows = chat.getChatListView().getAdapter();
        return rows != null && rows.getCount() == 1 && ((oblafen.history.HistoryEntry) rows.getItem(0)).isOutgoing
                && String.valueOf(((oblafen.history.HistoryEntry) rows.getItem(0)).content).startsWith("content://mms/part/");
    }

    /** The message box of the one MMS in the phone's message store. */
    private int box() {
        try (Cursor c = app.getContentResolver().query(Telephony.Mms.CONTENT_URI, new String[] {Telephony.Mms.MESSAGE_BOX}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
