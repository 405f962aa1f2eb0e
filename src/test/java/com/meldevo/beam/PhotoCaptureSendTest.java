package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.meldevo.standin.media.MediaStoreProvider;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;

import oblafen.Uri;

/**
 * A photo taken with the device's camera app, into the media store file the app asks for, is
 * previewed and sent to the contact.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureSendTest {

    private static final String BOB = "+33698765432";

    private RunningService running;
    private Network.Party bob;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        running = ChatTestSupport.signIn();
        bob = ChatTestSupport.rcsContact(running, BOB, "Bob");
    }

    @After
    public void tearDown() {
        // The app lets go of the service's client before the service goes.
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
    }

    @Test
    public void photoTakenWithTheCameraReachesContact() throws Exception {
        // The chat's share sheet, its take-photo entry.
        ChatActivity chat = ChatTestSupport.openChat(running, bob);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.take_photo)).setup().get();

        Intent capture = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes the photo where it is told: the media store's file for that Uri.
        shoot(chat, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(transfer).receiveResult(capture, Activity.RESULT_OK, new Intent());

        Intent preview = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // The photo shows whole under its title, the buttons under it.
        ImageView image = previewScreen.findViewById(R.id.image);
        assertTrue(running.waitFor(() -> image.getDrawable() != null));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] { R.id.title, R.id.image, R.id.btn_cancel, R.id.btn_ok }) {
            View view = previewScreen.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view.isShown() && view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
        }
        previewScreen.findViewById(R.id.btn_ok).performClick();
        assertTrue(running.waitFor(() -> previewScreen.isFinishing()));
        shadowOf(transfer).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());

        assertTrue(running.waitFor(() -> !bob.files.isEmpty()));
        assertTrue(bob.files.keySet().iterator().next().endsWith(".jpg"));
    }

    /**
     * Sent to several: on the confirmation screen, a second photo from a camera app that stores it
     * in the media store itself and answers an intent without extras is listed too.
     */
    @Test
    public void secondPhotoOnConfirmationScreenIsListed() throws Exception {
        ChatActivity chat = ChatTestSupport.openChat(running, bob);
        chat.findViewById(R.id.chat_bottom_bar_file_transfer_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.layout_multiple).performClick();
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.take_photo)).setup().get();
        Intent capture = shadowOf(transfer).getNextStartedActivityForResult().intent;
        shoot(chat, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(transfer).receiveResult(capture, Activity.RESULT_OK, new Intent());
        ChatTestSupport.acceptPreview(running, transfer, shadowOf(transfer).getNextStartedActivityForResult().intent);

        Intent confirm = shadowOf(transfer).getNextStartedActivityForResult().intent;
        FileTransferConfirmationActivity screen = Robolectric.buildActivity(FileTransferConfirmationActivity.class, confirm).setup().get();
        screen.findViewById(R.id.add_file).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.content.ContentValues jpeg = new android.content.ContentValues();
        jpeg.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        shoot(chat, chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, jpeg));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        android.widget.ListView files = screen.findViewById(R.id.file_list);
        assertTrue(ChatTestSupport.waitFor(running, () -> files.getAdapter().getCount() == 2));
    }

    /** The camera app writes a photo into the media store's file for that Uri. */
    private static void shoot(Activity activity, android.net.Uri photo) throws Exception {
        try (android.database.Cursor c = activity.getContentResolver().query(photo,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            try (FileOutputStream out = new FileOutputStream(c.getString(0))) {
                Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }
}
