package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.beam.sketch.SketchImageCanvas;
import com.meldevo.beam.sketch.model.SlideShowImageBuilder;
import com.meldevo.beam.sketch.xml.SketchXmlCodec;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * An image sketch with a contact, started by either side: the images each side adds reach the
 * other.
 */
@RunWith(RobolectricTestRunner.class)
// Legacy graphics: the native mode's file decoding needs java.io opened to reflection on Java 17.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SketchImageActivityTest {

    private static final String BOB = "sip:+15550002@ims.localhost";

    private RunningService running;
    private Network network;
    private Application app;

    @Before
    public void setUp() throws Exception {
        network = ImsEngine.network();
        network.addParty(BOB, "Bob");
        running = RunningService.signedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    @Test
    public void outgoingSketchCarriesImagesBothWays() throws Exception {
        SketchImageOutgoingActivity waiting = Robolectric.buildActivity(SketchImageOutgoingActivity.class,
                SketchImageOutgoingActivity.createIntent(app, BOB)).setup().get();
        assertTrue("not answered", running.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null));
        SketchImageActivity sketch = Robolectric.buildActivity(SketchImageActivity.class,
                shadowOf(waiting).getNextStartedActivity()).setup().get();

        imagesGoBothWays(sketch);
    }

    @Test
    public void incomingSketchIsAcceptedAndCarriesImagesBothWays() throws Exception {
        network.incomingSession(BOB, "application/vnd.summit.sketch.image");
        // The service announces the session with a typed broadcast, which Android hands to the
        // receiver the manifest declares for it (Robolectric matches manifest receivers by action
        // only, so the test hands it on).
        assertTrue("not announced", running.waitFor(() -> WhiteBoardInteractiveActivityTest.announced(app) != null));
        new OblafenReceiver().onReceive(app, WhiteBoardInteractiveActivityTest.announced(app));
        assertTrue("not offered", running.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(SketchImageIncomingActivity.class.getName(), offer.getComponent().getClassName());

        SketchImageIncomingActivity incoming = Robolectric.buildActivity(SketchImageIncomingActivity.class, offer).setup().get();
        incoming.findViewById(R.id.accept_btn).performClick();
        assertTrue("not accepted", running.waitFor(() -> shadowOf(incoming).peekNextStartedActivity() != null));
        SketchImageActivity sketch = Robolectric.buildActivity(SketchImageActivity.class,
                shadowOf(incoming).getNextStartedActivity()).setup().get();

        imagesGoBothWays(sketch);
    }

    @Test
    public void bobsImageIsShownOnceAfterTheUserComesBackToTheSketch() throws Exception {
        SketchImageOutgoingActivity waiting = Robolectric.buildActivity(SketchImageOutgoingActivity.class,
                SketchImageOutgoingActivity.createIntent(app, BOB)).setup().get();
        assertTrue("not answered", running.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null));
        ActivityController<SketchImageActivity> screen = Robolectric.buildActivity(SketchImageActivity.class,
                shadowOf(waiting).getNextStartedActivity()).setup();
        SketchImageActivity sketch = screen.get();
        SketchImageCanvas canvas = (SketchImageCanvas) sketch.findViewById(R.id.sketch_image_canvas);

        // The user leaves the sketch for another screen and comes back to it.
        screen.pause().stop().restart().resume();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        SlideShowImageBuilder bobsImage = new SlideShowImageBuilder();
        bobsImage.setTimestamp(System.currentTimeMillis());
        bobsImage.setMimeType(Base64.encodeToString(png.toByteArray(), 0));
        bobsImage.setImageUrl("Base64");
        network.incomingSessionData(sketch.sessionId, SketchXmlCodec.directiveToXml(bobsImage.createSlideShowImage()).getBytes());
        assertTrue("image not received", running.waitFor(() -> canvas.getImageCount() >= 1));
        assertFalse("image shown more than once", running.waitFor(() -> canvas.getImageCount() > 1, 2000));
    }

    private void imagesGoBothWays(SketchImageActivity sketch) throws Exception {
        String sessionId = sketch.sessionId;
        SketchImageCanvas canvas = (SketchImageCanvas) sketch.findViewById(R.id.sketch_image_canvas);

        // The user adds a picture from the gallery, through the app's media chooser: its rows read
        // what they do, one under the other.
        sketch.findViewById(R.id.add_image).performClick();
        Intent choose = shadowOf(sketch).getNextStartedActivityForResult().intent;
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, choose).setup().get();
        TextView take = chooser.findViewById(R.id.capture_picture);
        TextView pickRow = chooser.findViewById(R.id.pick_puture);
        assertEquals(app.getString(R.string.media_chooser_capture_picture), take.getText().toString());
        assertEquals(app.getString(R.string.media_chooser_pick_picture), pickRow.getText().toString());
        assertTrue(take.isShown() && pickRow.isShown() && pickRow.getTop() >= take.getBottom());
        pickRow.performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        // The gallery answers with the picture's entry in the media store.
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .setData(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry)));
        shadowOf(sketch).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue("image not sent", running.waitFor(() -> sent(sessionId).contains("slide_show_image")));
        assertTrue("image not shown", running.waitFor(() -> canvas.getImageCount() == 1));

        // Bob adds his own.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        SlideShowImageBuilder bobsImage = new SlideShowImageBuilder();
        bobsImage.setId(0L);
        bobsImage.setTimestamp(System.currentTimeMillis());
        bobsImage.setKind(0);
        bobsImage.setFitMode(0);
        bobsImage.setMimeType(Base64.encodeToString(png.toByteArray(), 0));
        bobsImage.setImageUrl("Base64");
        network.incomingSessionData(sessionId, SketchXmlCodec.directiveToXml(bobsImage.createSlideShowImage()).getBytes());
        assertTrue("image not received", running.waitFor(() -> canvas.getImageCount() == 2));
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private String sent(String sessionId) {
        StringBuilder all = new StringBuilder();
        for (byte[] data : network.sessionData(sessionId)) {
            all.append(new String(data)).append('\n');
        }
        return all.toString();
    }
}
