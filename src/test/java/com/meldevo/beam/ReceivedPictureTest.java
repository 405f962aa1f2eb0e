package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import com.meldevo.beam.sketch.drawing.BitmapCache;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;

import oblafen.ft2.FileTransferInfo;

/**
 * A picture received from a contact opens in the photo view, which a tap closes, and in the
 * picture view.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedPictureTest {

    private RunningService running;
    private File received;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        running = ChatTestSupport.signIn();
    }

    @After
    public void tearDown() {
        // The app lets go of the service's client before the service goes.
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
        if (received != null) {
            received.delete();
        }
    }

    @Test
    public void receivedPictureOpensInPhotoAndPictureViews() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);

        // The chat with the sender is open when the file comes in.
        ChatActivity chat = ChatTestSupport.openChat(running, ChatTestSupport.rcsContact(running, "+33698765432", "Bob"));
        String ftId = ImsEngine.network().incomingFile("+33698765432", "beach-ft10.png", png.toByteArray());
        ImsEngine.awaitIdle();
        FileTransferInfo info = OblafenController.getInstance().getFt2Service().getFileTransferInfo(ftId);
        assertEquals(FileTransferInfo.STATE_SUCCESSFUL, info.state);
        received = new File(info.filepath);

        // The chat's row shows the received file; tapping it opens it in the app's viewer.
        View row = ChatTestSupport.receivedFileRow(running, chat);
        ImageView preview = (ImageView) row.findViewById(R.id.ft_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        row.performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        ImageView image = (ImageView) photo.findViewById(R.id.photo);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertFalse(photo.isFinishing());
        photo.a(image, 0.5f, 0.5f);
        assertTrue(photo.isFinishing());

        // The picture view shows the same picture from the bitmap cache.
        BitmapCache.init(RuntimeEnvironment.getApplication());
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        assertNotNull(BitmapCache.getInstance().getBitmap(base64, 800, 800));
        String key = BitmapCache.getInstance().sizedKey(BitmapCache.getInstance().hashKey(base64), 800, 800);
        Intent details = new Intent(chat, PictureDetailsSimpleActivity.class)
                .putExtra("com.meldevo.beam.PictureDetailsActivity.EXTRA_KEY", key);
        PictureDetailsSimpleActivity picture = Robolectric.buildActivity(PictureDetailsSimpleActivity.class, details).setup().get();
        assertFalse(picture.isFinishing());
        assertNotNull(((ImageView) picture.findViewById(R.id.image)).getDrawable());
    }
}
