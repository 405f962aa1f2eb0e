package com.meldevo.beam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.meldevo.portal.controllers.ContactHelper;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import oblafen.Uri;

/**
 * A file picked in the file browser is previewed, confirmed on the confirmation screen, sent to a
 * contact, and its completion is notified.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferSendTest {

    private static final String BOB = "+33698765432";

    private RunningService running;
    private Network.Party bob;

    @Before
    public void setUp() throws Exception {
        running = RunningService.signedIn();
        bob = ImsEngine.network().addParty(BOB, "Bob");
        bob.caps = 32;
    }

    @After
    public void tearDown() {
        // The app lets go of the service's client before the service goes.
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
    }

    @Test
    public void fileFromBrowserIsConfirmedAndReachesContact() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        byte[] content = "la la la".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(music, "song.txt").toPath(), content);

        // A chat screen with Bob: the app is connected and has discovered Bob's capabilities.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(running.waitFor(() -> OblafenController.isConnected()));
        Uri bobUri = new Uri(ContactHelper.formatToSipUri(BOB), "Bob");
        OblafenController.getInstance().getBuddyListService().discoverServiceCaps(bobUri);
        assertTrue(running.waitFor(() -> {
            Uri u = bobUri.copy();
            OblafenController.getInstance().getBuddyListService().loadServiceCaps(u);
            return u.hasServiceCap(32);
        }));

        // The attach menu's music entry, with the confirmation screen.
        ArrayList<Uri> to = new ArrayList<Uri>();
        to.add(bobUri);
        FileTransferActivity.startTransferToThread(chat, to, 2, true, null, -1);
        FileTransferActivity transfer = Robolectric.buildActivity(FileTransferActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();

        // The file browser opens on the music folder and the file is picked.
        Intent browse = shadowOf(transfer).getNextStartedActivityForResult().intent;
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
        ListView list = browser.getListView();
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("song.txt".equals(((FileEntry) list.getAdapter().getItem(i)).name)) {
                row = i;
            }
        }
        shadowOf(list).performItemClick(row);
        assertTrue(browser.isFinishing());
        returnResult(transfer, browse, browser);

        // The preview shows the file and goes on.
        Intent preview = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewActivity previewScreen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.btn_ok).performClick();
        assertTrue(running.waitFor(() -> previewScreen.isFinishing()));
        returnResult(transfer, preview, previewScreen);

        // The confirmation screen lists Bob and the file; sending hands the file to Bob.
        Intent confirm = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(FileTransferConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        FileTransferConfirmationActivity confirmation = Robolectric.buildActivity(
                FileTransferConfirmationActivity.class, confirm).setup().get();
        assertEquals(1, confirmation.getListView().getAdapter().getCount());
        confirmation.findViewById(R.id.send_file_btn).performClick();
        returnResult(transfer, confirm, confirmation);

        assertTrue(running.waitFor(() -> bob.files.containsKey("song.txt")));
        assertArrayEquals(content, bob.files.get("song.txt"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String sent = String.format(app.getString(R.string.notification_file_sent_to), BOB);
        assertTrue(running.waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (sent.equals(String.valueOf(n.tickerText))) {
                    return true;
                }
            }
            return false;
        }));
    }

    private static void returnResult(Activity caller, Intent request, Activity called) {
        assertTrue(called.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }
}
