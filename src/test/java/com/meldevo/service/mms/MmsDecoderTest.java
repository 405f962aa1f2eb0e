package com.meldevo.service.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The MMS centre's answer to a sent message gives the id it filed the message under.
 */
public class MmsDecoderTest {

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
    public void unknownFieldEndsTheHeaders() {
        byte[] pdu = {(byte) 0x8C, (byte) 0x81, (byte) 0x84, (byte) 0xA3, (byte) 0x8B, 'x', 0};
        MmsDecoder decoder = new MmsDecoder(pdu);
        decoder.parse();

        assertNull(decoder.getHeaders().getMessageId());
    }
}
