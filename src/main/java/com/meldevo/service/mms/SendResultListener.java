package com.meldevo.service.mms;

import android.os.Bundle;

import com.meldevo.utils.Log;

/**
 * Listens for the outcome of a send request started by MessagingManager.sendMessage.
 */
class SendResultListener implements ResultListener {
    final MessagingManager manager;

    SendResultListener(MessagingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int requestId, int resultCode, Bundle data) {
        Log.log(MessagingManager.TAG, " send result: requestId = ", requestId, " resultCode = ", resultCode);
    }
}
