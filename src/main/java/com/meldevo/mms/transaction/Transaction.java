package com.meldevo.mms.transaction;

import android.content.Context;
import android.net.Uri;

/**
 * One MMS exchange with the network for a stored message.
 */
public abstract class Transaction {
    protected final Context context;
    protected final Uri messageUri;
    protected final int subscriptionId;

    protected Transaction(Context context, Uri messageUri, int subscriptionId) {
        this.context = context;
        this.messageUri = messageUri;
        this.subscriptionId = subscriptionId;
    }

    /** Runs the exchange; false when it could not be started. */
    public abstract boolean process(long threadId);
}
