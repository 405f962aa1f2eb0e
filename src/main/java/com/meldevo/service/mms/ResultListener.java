package com.meldevo.service.mms;

import android.os.Bundle;

/**
 * Receives every result MessagingService sends back; a listener filters by request id.
 */
public interface ResultListener {
    void onResult(int requestId, int resultCode, Bundle data);
}
