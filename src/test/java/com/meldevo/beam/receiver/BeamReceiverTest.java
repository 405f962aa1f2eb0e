package com.meldevo.beam.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meldevo.beam.FileTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The app's public broadcasts, received by the receiver the manifest registers, open their screen. */
@RunWith(RobolectricTestRunner.class)
public class BeamReceiverTest {

    @Test
    public void imageShareBroadcastOpensFileTransferForTheNumber() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.meldevo.beam.image.share")
                .putExtra("com.meldevo.beam.phone.number", "555-1234"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FileTransferActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(FileTransferActivity.IMAGE_SHARE, false));
        ArrayList<oblafen.Uri> uris = started.getParcelableArrayListExtra("EXTRA_REMOTE_URI");
        // Without a signed-in client the number becomes a phone: uri, separators stripped.
        assertEquals("phone:5551234", uris.get(0).getUri());
    }
}
