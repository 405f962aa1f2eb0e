package com.meldevo.beam;

import static com.meldevo.beam.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.standin.media.MediaStoreProvider;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

/**
 * A picture sent from the chat with a contact who has no RCS client goes out as an MMS: the app,
 * as the default SMS app, files the message in the contact's thread and hands it to the phone's
 * MMS sender.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMmsTest {

    /** Plays the phone's message store: thread 9 for any recipients; records what is filed. */
    public static class MessageStore extends ContentProvider {
        static final List<Uri> inserted = new ArrayList<Uri>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            if (uri.getPath() != null && uri.getPath().startsWith("/threadID")) {
                c.addRow(new Object[]{9L});
            }
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) {
            Uri row = Uri.withAppendedPath(uri, String.valueOf(inserted.size() + 1));
            inserted.add(row);
            return row;
        }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    private final List<java.io.ByteArrayOutputStream> parts = new ArrayList<java.io.ByteArrayOutputStream>();
    private RunningService running;

    @Before
    public void setUp() throws Exception {
        MessageStore.inserted.clear();
        Robolectric.setupContentProvider(MessageStore.class, "mms");
        Robolectric.setupContentProvider(MessageStore.class, "mms-sms");
        Robolectric.setupContentProvider(MessageStore.class, "sms");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        running = signIn();
        // The store keeps each part's data (the outbox row is the first the app files).
        for (int n = 1; n <= 10; n++) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(
                    Uri.parse("content://mms/1/part/" + n), () -> {
                        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
                        parts.add(data);
                        return data;
                    });
        }
    }

    @After
    public void tearDown() {
        running.destroy();
    }

    @Test
    public void pictureGoesAsMmsToContactWithoutRcs() throws Exception {
        Network.Party eve = ImsEngine.network().addParty("+33644444444", "Eve");
        eve.caps = 0;
        ChatActivity chat = openSmsChat(running, "+33644444444");

        // The chat's attach button, its take-photo entry: the camera writes the picture where it
        // is told, the preview sends it.
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                share(chat, FileTransferPopupItemsAdapter.FileTransferItem.take_photo)).setup().get();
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
        Intent preview = shadowOf(transfer).getNextStartedActivityForResult().intent;
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.btn_ok).performClick();
        assertTrue(running.waitFor(() -> previewScreen.isFinishing()));
        shadowOf(transfer).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());
        running.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams() != null);

        ShadowSmsManager.SendMultimediaMessageParams mms = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
        assertNotNull(mms);
        assertTrue(mms.getContentUri().toString(), MessageStore.inserted.contains(mms.getContentUri()));
        // The picture is a part of the message.
        byte[] png = java.nio.file.Files.readAllBytes(picture.toPath());
        boolean filed = false;
        for (java.io.ByteArrayOutputStream part : parts) {
            filed |= java.util.Arrays.equals(png, part.toByteArray());
        }
        assertTrue(filed);
        assertEquals(0, eve.files.size());
    }
}
