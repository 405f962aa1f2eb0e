package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import java.time.Duration;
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

    /** The view is shown, with a size. */
    static void assertShown(View view) {
        assertTrue(view.getResources().getResourceEntryName(view.getId()),
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    @Test
    public void recordedVideoReachesContact() throws Exception {
        // The contact's card from the home pager, its chat, the chat's share sheet, its take-video entry.
        new AddressBookSupport().addContact("Bob", BOB);
        ContactCardActivity card = new HomeSupport(running).contactCard();
        assertTrue(running.waitFor(() -> card.findViewById(R.id.chat_btn).hasOnClickListeners()));
        card.findViewById(R.id.chat_btn).performClick();
        ChatActivity chat = HomeSupport.next(running, ChatActivity.class);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                ChatTestSupport.share(chat, FileTransferPopupItemsAdapter.FileTransferItem.take_video)).setup().get();

        Intent record = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(VideoRecorderActivity.class.getName(), record.getComponent().getClassName());
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, record).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The recorder shows the contact, the camera, its hint and its Close and Record buttons.
        for (int id : new int[] { R.id.top_bar_erea_text_receiver_phone, R.id.camera_capture_camera_view,
                R.id.sub_bottom_bar_recorder_text_erea, R.id.camera_capture_close_button,
                R.id.camera_capture_take_video_button, R.id.camera_capture_take_video_text }) {
            assertShown(recorder.findViewById(id));
        }
        View take = recorder.findViewById(R.id.camera_capture_take_video_button);
        take.performClick();
        running.waitFor(() -> false, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // While recording: the time and the progress, the button's word Stop.
        for (int id : new int[] { R.id.sub_bottom_bar_erea_img, R.id.sub_bottom_bar_erea_text, R.id.progress_horizontal,
                R.id.camera_capture_take_video_button }) {
            assertShown(recorder.findViewById(id));
        }
        assertEquals(recorder.getString(R.string.video_recorder_capture_video_stop),
                ((TextView) recorder.findViewById(R.id.camera_capture_take_video_text)).getText().toString());
        // Stop: the recorder hands the saved video back on its own.
        take.performClick();
        ImsEngine.awaitIdle();
        assertTrue(ChatTestSupport.waitFor(running, () -> recorder.isFinishing()));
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
