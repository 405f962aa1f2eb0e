// Stand-in for the MMS PDU library's composer (com.st.android.mms.common.pdu), which no registry
// serves: encodes an m-send-req in the OMA MMS binary form and stores it, with its parts, in the
// telephony MMS provider.
package com.st.android.mms.common.pdu;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.st.android.mms.common.PduException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PduComposer {
    /** Settings key of the largest PDU, in bytes, that may be sent. */
    public static final String KEY_MAX_MESSAGE_SIZE = "maxMessageSize";

    private final Context context;

    private PduComposer(Context context) {
        this.context = context;
    }

    public static PduComposer create(Context context) {
        return new PduComposer(context);
    }

    /** UTF-8 bytes of the text; an empty array for null. */
    public static byte[] encode(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Encodes the request and its attachments (Uri to InputStream, read once), stores the message
     * in box (a message row, or a box to insert one into) and returns the message Uri.
     */
    public Uri compose(SendRequest request, Uri box, boolean createThreadId, Bundle settings, Map attachments)
            throws PduException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteArrayOutputStream[] parts = new ByteArrayOutputStream[attachments == null ? 0 : attachments.size()];
        String[] partTypes = new String[parts.length];
        int index = 0;
        if (attachments != null) {
            for (Object item : attachments.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                parts[index] = new ByteArrayOutputStream();
                partTypes[index] = contentTypeOf(String.valueOf(entry.getKey()));
                copy((InputStream) entry.getValue(), parts[index]);
                index++;
            }
        }
        byte[] pdu = make(request, partTypes, parts);
        int max = settings == null ? 0 : settings.getInt(KEY_MAX_MESSAGE_SIZE, 0);
        if (max > 0 && pdu.length > max) {
            throw new PduException("PduComposer: message of " + pdu.length + " bytes exceeds " + max);
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        EncodedString subject = request.getSubject();
        if (subject != null) {
            values.put("sub", subject.getString());
            values.put("sub_cs", subject.getCharacterSet());
        }
        values.put("date", request.getDate());
        values.put("m_size", pdu.length);
        values.put("m_type", SendRequest.MESSAGE_TYPE_SEND_REQ);
        values.put("tr_id", (String) request.getHeaders().getValue(MmsHeaders.TRANSACTION_ID));
        values.put("ct_t", "application/vnd.wap.multipart.related");

        Uri message = box;
        if (isMessageRow(box)) {
            resolver.update(box, values, null, null);
        } else {
            message = resolver.insert(box, values);
        }
        if (message == null) {
            throw new PduException("PduComposer: the MMS store refused the message");
        }
        String id = message.getLastPathSegment();
        EncodedString[] to = request.getRecipients();
        if (to != null) {
            for (EncodedString address : to) {
                ContentValues addr = new ContentValues();
                addr.put("address", address.getString());
                addr.put("type", MmsHeaders.TO);
                addr.put("charset", address.getCharacterSet());
                resolver.insert(Uri.parse("content://mms/" + id + "/addr"), addr);
            }
        }
        for (int i = 0; i < parts.length; i++) {
            ContentValues part = new ContentValues();
            part.put("ct", partTypes[i]);
            part.put("seq", i);
            Uri partUri = resolver.insert(Uri.parse("content://mms/" + id + "/part"), part);
            if (partUri != null) {
                try {
                    java.io.OutputStream out = resolver.openOutputStream(partUri);
                    if (out != null) {
                        out.write(parts[i].toByteArray());
                        out.close();
                    }
                } catch (IOException e) {
                    throw new PduException(e);
                }
            }
        }
        return message;
    }

    /** The binary m-send-req: headers, then a multipart body with one entry per part. */
    public byte[] make(SendRequest request, String[] partTypes, ByteArrayOutputStream[] parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MmsHeaders.MESSAGE_TYPE);
        out.write(SendRequest.MESSAGE_TYPE_SEND_REQ);
        out.write(MmsHeaders.TRANSACTION_ID);
        writeText(out, encode((String) request.getHeaders().getValue(MmsHeaders.TRANSACTION_ID)));
        out.write(MmsHeaders.MMS_VERSION);
        out.write(0x80 | 0x12);
        out.write(MmsHeaders.DATE);
        writeLong(out, request.getDate());
        EncodedString[] to = request.getRecipients();
        if (to != null) {
            for (EncodedString address : to) {
                out.write(MmsHeaders.TO);
                writeText(out, address.getBytes());
            }
        }
        EncodedString subject = request.getSubject();
        if (subject != null) {
            out.write(MmsHeaders.SUBJECT);
            writeText(out, subject.getBytes());
        }
        out.write(MmsHeaders.CONTENT_TYPE);
        out.write(0x80 | 0x23); // application/vnd.wap.multipart.mixed
        writeUintvar(out, parts.length);
        for (int i = 0; i < parts.length; i++) {
            byte[] type = encode(partTypes[i]);
            byte[] data = parts[i].toByteArray();
            writeUintvar(out, type.length + 1);
            writeUintvar(out, data.length);
            out.write(type, 0, type.length);
            out.write(0);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private static boolean isMessageRow(Uri uri) {
        try {
            return ContentUris.parseId(uri) >= 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String contentTypeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".3gp")) return "video/3gpp";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".amr")) return "audio/amr";
        if (lower.endsWith(".vcf")) return "text/x-vcard";
        return "application/octet-stream";
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) throws PduException {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            throw new PduException(e);
        }
    }

    private static void writeText(ByteArrayOutputStream out, byte[] text) {
        if (text.length > 0 && (text[0] & 0xFF) >= 0x80) {
            out.write(0x7F); // quote
        }
        out.write(text, 0, text.length);
        out.write(0);
    }

    private static void writeLong(ByteArrayOutputStream out, long value) {
        int length = 0;
        long rest = value;
        do {
            length++;
            rest >>>= 8;
        } while (rest != 0);
        out.write(length);
        for (int i = length - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    private static void writeUintvar(ByteArrayOutputStream out, int value) {
        int shift = 28;
        boolean started = false;
        for (; shift > 0; shift -= 7) {
            int bits = (value >>> shift) & 0x7F;
            if (bits != 0 || started) {
                out.write(0x80 | bits);
                started = true;
            }
        }
        out.write(value & 0x7F);
    }
}
