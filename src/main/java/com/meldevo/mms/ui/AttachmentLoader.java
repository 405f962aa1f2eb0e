package com.meldevo.mms.ui;

import android.content.Context;
import android.net.Uri;

import com.meldevo.mms.model.MmsBuilder;
import com.meldevo.portal.controllers.UIController;

/**
 * Puts a picture, video, sound or vCard into a slot of an MMS being built, with its content type.
 */
public class AttachmentLoader {
    final Context context;
    final MmsBuilder builder;

    public AttachmentLoader(Context context, MmsBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    public void loadImage(int slot, Uri uri) {
        builder.setSlot(slot, typeOf(uri, "image/jpeg"), uri);
    }

    public void loadVideo(int slot, Uri uri) {
        builder.setSlot(slot, typeOf(uri, "video/3gpp"), uri);
    }

    public void loadAudio(int slot, Uri uri) {
        builder.setSlot(slot, typeOf(uri, "audio/amr"), uri);
    }

    public void loadVCard(int slot, Uri uri) {
        builder.setSlot(slot, "text/x-vcard", uri);
    }

    private static String typeOf(Uri uri, String fallback) {
        String type = UIController.getMimeTypeFromPath(uri.toString());
        return type != null && type.contains("/") && !type.endsWith("/*") ? type : fallback;
    }
}
