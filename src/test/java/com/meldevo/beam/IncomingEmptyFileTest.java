package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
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

import oblafen.ft2.FileTransferInfo;

/**
 * An incoming file with no content is refused as soon as its screen opens, and the screen tells
 * the file is broken and offers only to close.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingEmptyFileTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        running = RunningService.signedIn();
        PreferencesController.setPreference(RuntimeEnvironment.getApplication(),
                PreferencesController.USER_PREF_AUTO_ACCEPT_FT, false);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(running.waitFor(() -> OblafenController.isConnected()));
    }

    @After
    public void tearDown() {
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
    }

    @Test
    public void emptyFileIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String ftId = ImsEngine.network().incomingFile("+33698765432", "empty-ft10.txt", new byte[0]);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(running.waitFor(() -> shadowOf(nm).getNotification(ftId, 7379) != null));
        Notification n = shadowOf(nm).getNotification(ftId, 7379);
        IncomingFileTransferSimpleActivity screen = Robolectric.buildActivity(IncomingFileTransferSimpleActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_msg_area).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.accept_decline_area).getVisibility());
        assertEquals("+33698765432 sent a damaged file.",
                ((TextView) screen.findViewById(R.id.error_msg)).getText().toString());
        assertEquals(app.getString(R.string.incoming_filetransfer_cancel_btn),
                ((TextView) screen.findViewById(R.id.ft_decline_btn_txt)).getText().toString());
        ImsEngine.awaitIdle();
        assertEquals(FileTransferInfo.STATE_FORBIDDEN,
                OblafenController.getInstance().getFt2Service().getFileTransferInfo(ftId).state);

        // Now the button only closes the screen.
        screen.findViewById(R.id.ft_decline_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}
