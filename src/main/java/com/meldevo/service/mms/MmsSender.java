package com.meldevo.service.mms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.st.android.mms.common.pdu.EncodedString;
import com.st.android.mms.common.pdu.PduComposer;
import com.st.android.mms.common.pdu.SendRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a stored MMS to the MMS centre over HTTP: the message's recipients and parts are encoded
 * as an m-send-req PDU and posted to the centre's URL, through the carrier's MMS proxy when it has
 * one.
 */
public class MmsSender {
    static final String PDU_TYPE = "application/vnd.wap.mms-message";

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public MmsResponse sendMessage(Message message, boolean useProxy, String proxyHost, int proxyPort) throws IOException {
        byte[] pdu = encode(message);
        Date sentDate = new Date();
        HttpURLConnection connection = (HttpURLConnection) (useProxy
                ? new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost.trim(), proxyPort)))
                : new URL(url).openConnection());
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", PDU_TYPE);
            connection.setRequestProperty("Accept", "*/*, " + PDU_TYPE);
            connection.setFixedLengthStreamingMode(pdu.length);
            OutputStream out = connection.getOutputStream();
            out.write(pdu);
            out.close();
            int code = connection.getResponseCode();
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = in == null ? null : readAll(in);
            return new MmsResponse(code, connection.getResponseMessage(), connection.getContentType(), body, headers, sentDate);
        } finally {
            connection.disconnect();
        }
    }

    /** The message's recipients and parts as an m-send-req PDU. */
    byte[] encode(Message message) throws IOException {
        Context context = message.getContext();
        ContentResolver cr = context.getContentResolver();
        SendRequest request = new SendRequest();
        List<String> to = new ArrayList<String>();
        Cursor a = cr.query(Uri.parse("content://mms/" + message.getId() + "/addr"), new String[]{"address"},
                "type = ?", new String[]{"151"}, null);
        if (a != null) {
            try {
                while (a.moveToNext()) {
                    to.add(a.getString(0));
                }
            } finally {
                a.close();
            }
        }
        EncodedString[] recipients = EncodedString.encodeAll(to.toArray(new String[to.size()]));
        if (recipients != null) {
            request.setRecipients(recipients);
        }
        request.setDate(message.getDate().getTime() / 1000);
        List<String> types = new ArrayList<String>();
        List<ByteArrayOutputStream> parts = new ArrayList<ByteArrayOutputStream>();
        Cursor p = cr.query(Uri.parse("content://mms/" + message.getId() + "/part"), new String[]{"_id", "ct"}, null, null, null);
        if (p != null) {
            try {
                while (p.moveToNext()) {
                    InputStream in = cr.openInputStream(Uri.parse("content://mms/part/" + p.getLong(0)));
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    if (in != null) {
                        try {
                            data.write(readAll(in));
                        } finally {
                            in.close();
                        }
                    }
                    types.add(p.getString(1));
                    parts.add(data);
                }
            } finally {
                p.close();
            }
        }
        return PduComposer.create(context).make(request, types.toArray(new String[types.size()]),
                parts.toArray(new ByteArrayOutputStream[parts.size()]));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
