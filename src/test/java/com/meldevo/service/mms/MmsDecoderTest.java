package com.meldevo.service.mms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The MMS centre's answer to a sent message gives the id it filed the message under; its notice
 * of a new message gives the sender and where the message waits; the message gives its parts.
 */
public class MmsDecoderTest {

    /** An m-notification-ind: a message from this sender waits at this location. */
    public static byte[] notificationInd(String from, String location) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C);
        out.write(130);
        text(out, 0x98, "N1");
        out.write(0x8D);
        out.write(0x92);
        from(out, from);
        // X-Mms-Message-Class personal, X-Mms-Message-Size, X-Mms-Expiry (relative, one day)
        out.write(0x8A);
        out.write(0x80);
        out.write(0x8E);
        out.writeBytes(new byte[]{2, 0x10, 0x00});
        out.write(0x88);
        out.writeBytes(new byte[]{5, (byte) 0x81, 3, 0x01, 0x51, (byte) 0x80});
        text(out, 0x83, location);
        return out.toByteArray();
    }

    /** An m-retrieve-conf from this sender: a JPEG picture named by its content type, and a text named by its location. */
    public static byte[] retrieveConf(String from, byte[] jpeg, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C);
        out.write(132);
        text(out, 0x98, "N1");
        out.write(0x8D);
        out.write(0x92);
        text(out, 0x8B, "msg-7");
        from(out, from);
        // Date
        out.write(0x85);
        out.writeBytes(new byte[]{4, 0x65, 0x00, 0x00, 0x00});
        // Content-Type: multipart/related; type=application/smil
        out.write(0x84);
        byte[] smil = "application/smil".getBytes(StandardCharsets.US_ASCII);
        out.write(2 + smil.length + 1);
        out.write(0xB3);
        out.write(0x89);
        out.writeBytes(smil);
        out.write(0);
        out.write(2);
        // image/jpeg; name="pic.jpg"
        byte[] pictureHeaders = {10, (byte) 0x9E, (byte) 0x85, 'p', 'i', 'c', '.', 'j', 'p', 'g', 0};
        part(out, pictureHeaders, jpeg);
        // text/plain; charset=utf-8, Content-Location: note.txt
        byte[] textHeaders = {3, (byte) 0x83, (byte) 0x81, (byte) 0xEA, (byte) 0x8E, 'n', 'o', 't', 'e', '.', 't', 'x', 't', 0};
        part(out, textHeaders, text.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static void text(ByteArrayOutputStream out, int field, String value) {
        out.write(field);
        out.writeBytes(value.getBytes(StandardCharsets.UTF_8));
        out.write(0);
    }

    /** From: its length, the address-present token, and the address as a UTF-8 encoded string. */
    private static void from(ByteArrayOutputStream out, String number) {
        byte[] address = (number + "/TYPE=PLMN").getBytes(StandardCharsets.US_ASCII);
        out.write(0x89);
        out.write(address.length + 4);
        out.write(0x80);
        out.write(address.length + 2);
        out.write(0xEA);
        out.writeBytes(address);
        out.write(0);
    }

    private static void part(ByteArrayOutputStream out, byte[] headers, byte[] data) {
        uintvar(out, headers.length);
        uintvar(out, data.length);
        out.writeBytes(headers);
        out.writeBytes(data);
    }

    private static void uintvar(ByteArrayOutputStream out, int value) {
        for (int shift = 28; shift > 0; shift -= 7) {
            if ((value >>> shift) != 0) {
                out.write(0x80 | ((value >>> shift) & 0x7F));
            }
        }
        out.write(value & 0x7F);
    }

    @Test
    public void sendConfirmationGivesStatusAndMessageId() {
        byte[] conf = {
                (byte) 0x8C, (byte) 0x81,
                (byte) 0x98, 'T', '1', 0,
                (byte) 0x8D, (byte) 0x92,
                (byte) 0x92, (byte) 0x80,
                (byte) 0x8B, 'm', 's', 'g', '-', '4', '2', 0,
        };
        MmsDecoder decoder = new MmsDecoder(conf);
        decoder.parse();

        assertEquals("msg-42", decoder.getHeaders().getMessageId());
        assertEquals("T1", decoder.getHeaders().getTransactionId());
        assertEquals(0x80, decoder.getHeaders().getResponseStatus());
        assertEquals(0x81, decoder.getHeaders().getMessageType());
    }

    @Test
    public void unknownFieldsAreSkippedByTheirValueForm() {
        byte[] pdu = {(byte) 0x8C, (byte) 0x81,
                (byte) 0x90, (byte) 0x81,                 // a short integer
                (byte) 0x85, 2, 0x12, 0x34,               // a short length and its octets
                (byte) 0x96, 31, 3, (byte) 0xEA, 'h', 0, // a quoted length (uintvar) and its octets
                (byte) 0xA0, 'x', '-', 'y', 0,            // a text
                (byte) 0x8B, 'x', 0};
        MmsDecoder decoder = new MmsDecoder(pdu);
        decoder.parse();

        assertEquals("x", decoder.getHeaders().getMessageId());
    }

    @Test
    public void notificationGivesSenderAndLocation() {
        MmsDecoder decoder = new MmsDecoder(notificationInd("+33644444444", "http://mmsc.example/m/1"));
        decoder.parse();

        assertEquals(130, decoder.getHeaders().getMessageType());
        assertEquals("+33644444444", decoder.getHeaders().getFrom());
        assertEquals("http://mmsc.example/m/1", decoder.getHeaders().getContentLocation());
        assertEquals(0, decoder.getHeaders().getParts().size());
    }

    @Test
    public void retrievedMessageGivesItsParts() {
        byte[] picture = new byte[300];
        picture[299] = 7;
        MmsDecoder decoder = new MmsDecoder(retrieveConf("+33644444444", picture, "from the beach"));
        decoder.parse();

        MmsDecoder.Headers headers = decoder.getHeaders();
        assertEquals("+33644444444", headers.getFrom());
        assertEquals("application/vnd.wap.multipart.related", headers.getContentType());
        assertEquals(2, headers.getParts().size());
        MmsDecoder.Part image = headers.getParts().get(0);
        assertEquals("image/jpeg", image.getContentType());
        assertEquals("pic.jpg", image.getName());
        assertArrayEquals(picture, image.getData());
        MmsDecoder.Part text = headers.getParts().get(1);
        assertEquals("text/plain", text.getContentType());
        assertEquals("note.txt", text.getName());
        assertEquals("from the beach", new String(text.getData(), StandardCharsets.UTF_8));
        assertNull(headers.getContentLocation());
    }
}
