package com.meldevo.mms.ui;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * Turns encoded MMS text (a subject) into text to show; null for none.
 */
public class TextFormatter {
    public static String format(Context context, byte[] encoded) {
        if (encoded == null || encoded.length == 0) {
            return null;
        }
        String text = new String(encoded, StandardCharsets.UTF_8).trim();
        return text.length() == 0 ? null : text;
    }
}
