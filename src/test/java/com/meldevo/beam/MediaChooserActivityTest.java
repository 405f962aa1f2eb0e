package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The media chooser shows the entries its caller asks for; a piece of music picked in the file
 * browser comes back to the caller as its path, and a file that is no audio is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaChooserActivityTest {

    private static MediaChooserActivity pickFromMusic(String name) throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        Files.write(new File(music, name).toPath(), new byte[]{1, 2, 3});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaChooserActivity.class)
                .putExtra("com.meldevo.client.EXTRA_SELECTION", new int[]{0, 1, 2});
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.pick_puture).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.capture_picture).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.pick_audio).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.capture_video).getVisibility());

        chooser.findViewById(R.id.pick_audio).performClick();
        Intent browse = shadowOf(chooser).getNextStartedActivityForResult().intent;
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
        ListView list = browser.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileEntry) list.getAdapter().getItem(i)).name)) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertTrue(browser.isFinishing());
        shadowOf(chooser).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertTrue(chooser.isFinishing());
        return chooser;
    }

    @Test
    public void musicPickedInTheBrowserIsReturned() throws Exception {
        MediaChooserActivity chooser = pickFromMusic("tune.mp3");
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        assertEquals(new File(music, "tune.mp3").getPath(),
                shadowOf(chooser).getResultIntent().getStringExtra("com.meldevo.client.EXTRA_PATH"));
    }

    @Test
    public void fileThatIsNoAudioIsRefused() throws Exception {
        MediaChooserActivity chooser = pickFromMusic("notes.txt");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    @Test
    public void fileWithoutExtensionIsRefused() throws Exception {
        MediaChooserActivity chooser = pickFromMusic("tune");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    @Test
    public void tapOutsideTheEntriesCancels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaChooserActivity.class)
                .putExtra("com.meldevo.client.EXTRA_SELECTION", new int[]{0, 1});
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, intent).setup().get();
        chooser.findViewById(R.id.layout).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }
}
