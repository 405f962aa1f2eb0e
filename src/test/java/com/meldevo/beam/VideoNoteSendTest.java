package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.meldevo.beam.views.FileTransferPopupItemsAdapter;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.meldevo.standin.engine.Network;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;

import oblafen.Uri;

/**
 * A video recorded with the app's video recorder is previewed and sent to the contact.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoNoteSendTest {

    private static final String BOB = "+33698765432";

    private RunningService running;
    private Network.Party bob;
    private String path;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        running = ChatTestSupport.signIn();
        bob = ChatTestSupport.rcsContact(running, BOB, "Bob");
    }

    @After
    public void tearDown() {
        // The app lets go of the service's client before the service goes.
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
        if (path != null) {
            new File(path).delete();
        }
    }

    @Test
    public void recordedVideoReachesContact() throws Exception {
        // The chat's share sheet, its take-video entry.
        ChatActivity chat = ChatTestSupport.openChat(running, bob);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.take_video)).setup().get();

        Intent record = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(VideoRecorderActivity.class.getName(), record.getComponent().getClassName());
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, record).setup().get();
        recorder.findViewById(R.id.camera_capture_take_video_button).performClick();
        running.waitFor(() -> false, 300);
        recorder.findViewById(R.id.camera_capture_take_video_button).performClick();
        ImsEngine.awaitIdle();
        running.waitFor(() -> false, 300);
        recorder.findViewById(R.id.camera_capture_secondary_send_video_button).performClick();
        assertTrue(recorder.isFinishing());
        path = shadowOf(recorder).getResultIntent().getStringExtra("EXTRA_FILE_PATH");
        shadowOf(transfer).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        Intent preview = shadowOf(transfer).getNextStartedActivityForResult().intent;
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.btn_ok).performClick();
        assertTrue(running.waitFor(() -> previewScreen.isFinishing()));
        shadowOf(transfer).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());

        String name = new File(path).getName();
        assertTrue(name.endsWith(".mp4"));
        assertTrue(running.waitFor(() -> bob.files.containsKey(name)));
    }
}
