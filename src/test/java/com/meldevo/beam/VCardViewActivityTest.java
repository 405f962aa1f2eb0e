package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A received vCard file is shown as a card and saved back to its file.
 */
@RunWith(RobolectricTestRunner.class)
public class VCardViewActivityTest {

    @After
    public void tearDown() {
        OblafenController.shutdown();
    }

    @Test
    public void aVCardIsShownAndSaved() throws Exception {
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bob.vcf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Smith\r\nN:Smith;Bob;;;\r\n"
                    + "TEL;TYPE=CELL:+15550002\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VCardViewActivity.class)
                .putExtra("EXTRA_VCARD_PATH", file.getPath())
                .putExtra("EXTRA_VCARD_EDITABLE", true);
        VCardViewActivity screen = Robolectric.buildActivity(VCardViewActivity.class, intent).setup().get();

        ViewGroup table = (ViewGroup) screen.findViewById(R.id.vcard_tablelayout);
        assertTrue("no fields shown", table.getChildCount() > 0);

        file.delete();
        screen.findViewById(R.id.vcard_save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("Bob Smith"));
    }

    @Test
    public void aPagerNumberIsShownAsAPager() throws Exception {
        UIController.setAppContext(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bob.vcf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Smith\r\n"
                    + "TEL;TYPE=PAGER:+15550009\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VCardViewActivity.class)
                .putExtra("EXTRA_VCARD_PATH", file.getPath());
        VCardViewActivity screen = Robolectric.buildActivity(VCardViewActivity.class, intent).setup().get();

        ViewGroup table = (ViewGroup) screen.findViewById(R.id.vcard_tablelayout);
        boolean pager = false;
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView title = (TextView) table.getChildAt(i).findViewById(R.id.vcard_row_title);
            pager |= title != null && "Pager".contentEquals(title.getText());
        }
        assertTrue("no pager row", pager);
    }
}
