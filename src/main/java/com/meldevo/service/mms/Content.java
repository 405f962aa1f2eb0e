package com.meldevo.service.mms;

import android.net.Uri;

/**
 * One presentable part of an MMS: a media part (image, video, audio or vCard) or its text.
 */
public class Content {
    private final String contentType;
    private final Uri uri;
    private final String text;

    public Content(String contentType, Uri uri, String text) {
        this.contentType = contentType;
        this.uri = uri;
        this.text = text;
    }

    public String getContentType() {
        return contentType;
    }

    public String getText() {
        return text;
    }

    public Uri getImageUri() {
        return contentType != null && contentType.startsWith("image/") ? uri : null;
    }

    public Uri getVideoUri() {
        return contentType != null && contentType.startsWith("video/") ? uri : null;
    }

    public Uri getAudioUri() {
        return contentType != null && contentType.startsWith("audio/") ? uri : null;
    }

    public Uri getVCardUri() {
        return contentType != null && contentType.toLowerCase().contains("vcard") ? uri : null;
    }

    @Override
    public String toString() {
        return "Content[" + contentType + ", " + (uri != null ? uri : text) + "]";
    }
}
