package com.meldevo.mms.model;

import com.st.android.mms.common.pdu.MmsHeaders;

/**
 * Keeps the builder's headers in step with its parts: a message with a part is multipart.
 */
public class MmsBuilderCallback {
    final MmsBuilder builder;

    public MmsBuilderCallback(MmsBuilder builder) {
        this.builder = builder;
    }

    public void onSlotChanged(int slot, String contentType) {
        for (int i = 0; contentType == null && i < builder.getSlotCount(); i++) {
            contentType = builder.getSlotType(i);
        }
        builder.getHeaders().setValue(MmsHeaders.CONTENT_TYPE,
                contentType == null ? null : "application/vnd.wap.multipart.related");
    }
}
