package com.meldevo.beam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.meldevo.oblafen.settings.PreferencesController;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oblafen.ft2.FileTransferInfo;

/**
 * With automatic acceptance off, an incoming file is announced by a notification that opens the
 * incoming file screen: one file is accepted and saved in the app's folder, another declined.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingFileTransferTest {

    private static final String BOB = "+33698765432";

    private RunningService running;
    private File saved;

    @Before
    public void setUp() throws Exception {
        // The device has free space for received files.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        running = RunningService.signedIn();
        Context app = RuntimeEnvironment.getApplication();
        PreferencesController.setPreference(app, PreferencesController.USER_PREF_AUTO_ACCEPT_FT, false);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(running.waitFor(() -> OblafenController.isConnected()));
    }

    @After
    public void tearDown() {
        // The app lets go of the service's client before the service goes.
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
        if (saved != null) {
            saved.delete();
        }
    }

    /** The incoming file screen that the transfer's notification opens. */
    private IncomingFileTransferSimpleActivity offer(String ftId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(running.waitFor(() -> shadowOf(nm).getNotification(ftId, 7379) != null));
        Notification n = shadowOf(nm).getNotification(ftId, 7379);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(IncomingFileTransferSimpleActivity.class, open).setup().get();
    }

    @Test
    public void oneFileIsAcceptedAndAnotherDeclined() throws Exception {
        byte[] content = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        String accepted = ImsEngine.network().incomingFile(BOB, "minutes-ft10.txt", content);
        IncomingFileTransferSimpleActivity screen = offer(accepted);
        assertEquals("minutes-ft10.txt", ((TextView) screen.findViewById(R.id.ft_name_desc)).getText().toString());
        screen.findViewById(R.id.ft_accpt_btn).performClick();
        assertTrue(screen.isFinishing());
        ImsEngine.awaitIdle();
        FileTransferInfo info = OblafenController.getInstance().getFt2Service().getFileTransferInfo(accepted);
        assertEquals(FileTransferInfo.STATE_SUCCESSFUL, info.state);
        saved = new File(info.filepath);
        assertTrue(saved.getPath().startsWith(((com.meldevo.beam.app.BeamApp) RuntimeEnvironment.getApplication()).getTag()));
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        String declined = ImsEngine.network().incomingFile(BOB, "spam-ft10.txt", content);
        IncomingFileTransferSimpleActivity second = offer(declined);
        second.findViewById(R.id.ft_decline_btn).performClick();
        assertTrue(second.isFinishing());
        ImsEngine.awaitIdle();
        info = OblafenController.getInstance().getFt2Service().getFileTransferInfo(declined);
        assertNotNull(info);
        assertTrue(info.state != FileTransferInfo.STATE_SUCCESSFUL && info.state != FileTransferInfo.STATE_PENDING);
    }
}
