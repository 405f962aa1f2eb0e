package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.os.Environment;
import android.widget.VideoView;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.standin.engine.ImsEngine;
import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import oblafen.ft2.FileTransferInfo;

/**
 * A video received from a contact opens in the app's video player, which plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedVideoTest {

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
    public void receivedVideoPlays() throws Exception {
        // The chat with the sender is open when the file comes in.
        ChatActivity chat = ChatTestSupport.openChat(running, ChatTestSupport.rcsContact(running, "+33698765432", "Bob"));
        String ftId = ImsEngine.network().incomingFile("+33698765432", "clip-ft10.mp4", new byte[2048]);
        ImsEngine.awaitIdle();
        FileTransferInfo info = OblafenController.getInstance().getFt2Service().getFileTransferInfo(ftId);
        assertEquals(FileTransferInfo.STATE_SUCCESSFUL, info.state);
        received = new File(info.filepath);

        // The chat's row shows the received file; tapping it opens it in the app's viewer.
        View row = ChatTestSupport.receivedFileRow(running, chat);
        row.performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_player_video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(info.filepath, shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
