package com.meldevo.service.mms;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the MMS centre answered to a sent message: the HTTP status, its headers and body.
 */
public class MmsResponse {
    private final int responseCode;
    private final String responseMessage;
    private final String contentType;
    private final byte[] content;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Date sentDate;

    public MmsResponse(int responseCode, String responseMessage, String contentType, byte[] content,
            Map<String, String> headers, Date sentDate) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.contentType = contentType;
        this.content = content;
        if (headers != null) {
            this.headers.putAll(headers);
        }
        this.sentDate = sentDate;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getContent() {
        return content;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Enumeration getHeaderNames() {
        return Collections.enumeration(headers.keySet());
    }

    public String getHeader(String name) {
        return headers.get(name);
    }
}
