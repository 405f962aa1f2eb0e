package com.meldevo.mms.model;

import android.content.Context;
import android.net.Uri;
import android.telephony.SubscriptionManager;

import com.st.android.mms.common.pdu.MmsHeaders;

import java.util.ArrayList;

/**
 * Collects the parts (slots) of an MMS being built and the headers they call for.
 */
public class MmsBuilder {
    private final Context context;
    private final ArrayList<Uri> slotUris = new ArrayList<Uri>();
    private final ArrayList<String> slotTypes = new ArrayList<String>();
    private MmsHeaders headers = new MmsHeaders();
    private MmsBuilderCallback callback;

    private MmsBuilder(Context context) {
        this.context = context;
    }

    public static MmsBuilder create(Context context) {
        return new MmsBuilder(context);
    }

    public Context getContext() {
        return context;
    }

    public void setCallback(MmsBuilderCallback callback) {
        this.callback = callback;
    }

    /** Puts a part of the given content type in a slot, replacing what the slot held. */
    public void setSlot(int slot, String contentType, Uri uri) {
        while (slotUris.size() <= slot) {
            slotUris.add(null);
            slotTypes.add(null);
        }
        slotUris.set(slot, uri);
        slotTypes.set(slot, contentType);
        if (callback != null) {
            callback.onSlotChanged(slot, contentType);
        }
    }

    public Uri getSlotUri(int slot) {
        return slot < slotUris.size() ? slotUris.get(slot) : null;
    }

    public String getSlotType(int slot) {
        return slot < slotTypes.size() ? slotTypes.get(slot) : null;
    }

    public int getSlotCount() {
        return slotUris.size();
    }

    public MmsHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(MmsHeaders headers) {
        this.headers = headers;
    }

    /** The subscription the message goes out on: the default SMS subscription. */
    public int getSubscriptionId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }
}
