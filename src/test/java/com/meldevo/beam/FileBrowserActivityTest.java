package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.service.RunningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The file browser's rules: folder mode lists only folders and returns the folder the user stands
 * in; the back key climbs one level, and at the root it cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    private RunningService running;

    @Before
    public void setUp() throws Exception {
        running = RunningService.signedIn();
    }

    @After
    public void tearDown() {
        // The app lets go of the service's client before the service goes.
        com.meldevo.portal.controllers.OblafenController.shutdown();
        running.destroy();
    }

    private static FileBrowserActivity open(File start, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                .putExtra("EXTRA_PICK_FILE_ABS_PATH", start.getPath()).putExtra("EXTRA_MODE", mode);
        return Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void folderModeAndBackKey() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "browse");
        new File(root, "Music").mkdirs();
        Files.write(new File(root, "a.txt").toPath(), new byte[]{1});

        FileBrowserActivity browser = open(root, 1);
        ListView list = browser.getListView();
        // "Music" and the back entry; the file is left out.
        assertEquals(2, list.getAdapter().getCount());
        int music = ((FileEntry) list.getAdapter().getItem(0)).type == 2 ? 0 : 1;
        shadowOf(list).performItemClick(music);
        assertEquals(new File(root, "Music").getPath(), ((TextView) browser.findViewById(R.id.path_text)).getText().toString());

        browser.findViewById(R.id.select).performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(new File(root, "Music").getPath(),
                shadowOf(browser).getResultIntent().getStringExtra("EXTRA_PICK_FILE_ABS_PATH"));

        // The back key climbs one level at a time; at the root it cancels.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        browser = open(dir, 0);
        int depth = dir.getPath().split("/").length - 1;
        for (int i = 0; i < depth; i++) {
            assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertFalse(browser.isFinishing());
        }
        assertEquals("/", ((TextView) browser.findViewById(R.id.path_text)).getText().toString());
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
    }
}
