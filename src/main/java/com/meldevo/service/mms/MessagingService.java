package com.meldevo.service.mms;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.meldevo.core.MmsHelper;
import com.meldevo.utils.Log;

/**
 * Runs the requests MessagingManager starts, one at a time off the main thread, and sends each
 * result back through the request's ResultReceiver. Worker type 0 sends the MMS in the
 * "com.meldevo.extras.mms" extra.
 */
public class MessagingService extends IntentService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_RETRY = 2;

    public MessagingService() {
        super("MessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int workerType = intent.getIntExtra("com.meldevo.REST.extras.workerType", -1);
        int requestId = intent.getIntExtra("com.meldevo.REST.extras.requestId", -1);
        ResultReceiver receiver = intent.getParcelableExtra("com.meldevo.REST.extras.receiver");
        int resultCode = RESULT_FAILED;
        Bundle result = new Bundle();
        result.putInt("com.summitextras.requestId", requestId);
        try {
            if (workerType == 0) {
                Message message = intent.getParcelableExtra("com.meldevo.extras.mms");
                if (message != null) {
                    resultCode = MmsHelper.sendMms(this, message, true) ? RESULT_OK : RESULT_RETRY;
                    result.putParcelable("com.meldevo.extras.mms", message);
                }
            }
        } catch (Exception e) {
            Log.logStackTrace(e, "MessagingService: request failed");
        }
        if (receiver != null) {
            receiver.send(resultCode, result);
        }
    }
}
