package com.meldevo.beam.sketch.drawing;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Sha1Util {

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; 0xAF gives "af". A 20-byte
     * digest gives 40 characters.
     */
    private static String toHex(byte bArray[]) {
        StringBuilder builder = new StringBuilder();

        for (byte bData : bArray) {

            int nibble = (bData >>> 4) & 0x0F;
            for (int i = 0; i < 2; i++) {
                char digit = 0;
                if ((nibble >= 0) && (nibble <= 9)) {
                    digit = (char) ('0' + nibble);
                } else {
                    digit = (char) ('a' + (nibble - 10));
                }
                builder.append(digit);

                nibble = bData & 0x0F;
            }
        }
        return builder.toString();
    }

    /**
     * Generate a SHA-1 hash code for the given string.
     *
     * @param dataStr
     * @return
     */
    public static String sha1(String dataStr) {
        String output = null;
        try {
            // Returns null for a null or empty string, and on any error.
            if (!TextUtils.isEmpty(dataStr)) {
                MessageDigest md = MessageDigest.getInstance("SHA-1");

                // ISO-8859-1 gives one byte per character; a surrogate pair becomes a single byte.
                // Chars above 0xFF are hashed as '?'.
                byte[] data = dataStr.getBytes("iso-8859-1");
                md.update(data, 0, data.length);

                byte[] digest = md.digest();
                output = toHex(digest);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return output;
    }

}
