package com.meldevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import oblafen.vcard.VCard;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VCardUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsACardFileWithItsPhotoAndWritesItBack() throws Exception {
        Bitmap photo = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        String text = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Builder\r\nTEL;TYPE=CELL:+15550002\r\n"
                + "PHOTO;ENCODING=BASE64;TYPE=PNG:" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
                + "\r\nEND:VCARD\r\n";
        File file = folder.newFile("bob.vcf");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();

        VCard card = VCardUtils.parseVCardFile(file.getPath());
        assertEquals("Bob Builder", card.getValue("FN"));
        Bitmap read = VCardUtils.getPhoto(card);
        assertEquals(6, read.getWidth());
        assertEquals(4, read.getHeight());

        File copy = new File(folder.getRoot(), "copy.vcf");
        VCardUtils.saveVCard(RuntimeEnvironment.getApplication(), card, copy.getPath());
        VCard again = VCardUtils.loadVCard(copy.getPath());
        assertEquals("Bob Builder", again.getValue("FN"));
        assertEquals("+15550002", again.getValue("TEL"));
        assertNotNull(VCardUtils.getAvatarBitmap(again));
    }

    @Test
    public void missingFileOrPhotoGivesNull() {
        assertNull(VCardUtils.parseVCardFile(new File(folder.getRoot(), "none.vcf").getPath()));
        assertNull(VCardUtils.getPhoto(VCard.parse("BEGIN:VCARD\r\nFN:No Photo\r\nEND:VCARD\r\n")));
    }
}
