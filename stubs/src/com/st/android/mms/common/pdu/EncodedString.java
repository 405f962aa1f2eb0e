// Stand-in for the MMS PDU library's encoded text value (com.st.android.mms.common.pdu), which no
// registry serves: a text held as bytes with its MIBenum character set.
package com.st.android.mms.common.pdu;

import java.io.UnsupportedEncodingException;

public class EncodedString {
    /** MIBenum of UTF-8, the character set used for text given as a String. */
    public static final int UTF_8 = 106;

    private final int charset;
    private final byte[] data;

    public EncodedString(int charset, byte[] data) {
        if (data == null) {
            throw new NullPointerException("EncodedString: data is null");
        }
        this.charset = charset;
        this.data = data.clone();
    }

    public EncodedString(String text) {
        this(UTF_8, PduComposer.encode(text));
    }

    public int getCharacterSet() {
        return charset;
    }

    public byte[] getBytes() {
        return data.clone();
    }

    /** Decodes the bytes with their character set; unknown sets fall back to ISO-8859-1. */
    public String getString() {
        try {
            return new String(data, charsetName(charset));
        } catch (UnsupportedEncodingException e) {
            return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    /** Returns null for a null or empty array, else one UTF-8 value per text. */
    public static EncodedString[] encodeAll(String[] texts) {
        if (texts == null || texts.length == 0) {
            return null;
        }
        EncodedString[] result = new EncodedString[texts.length];
        for (int i = 0; i < texts.length; i++) {
            result[i] = new EncodedString(texts[i]);
        }
        return result;
    }

    static String charsetName(int mibEnum) {
        switch (mibEnum) {
            case 3: return "US-ASCII";
            case 4: return "ISO-8859-1";
            case 1000: return "UTF-16";
            case 1015: return "UTF-16";
            default: return "UTF-8";
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
