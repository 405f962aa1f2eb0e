/*
 * One-shot timer job that reports a chat message as failed if its history entry still lacks a
 * delivered state once the delivery timeout has elapsed. The service is held weakly, so a pending
 * job does not keep it alive and does nothing after it is collected.
 */
package com.meldevo.oblafen.chat;

import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

class RcsDeliveryTimeoutTask extends TimerTask {
    final String messageId;
    private final WeakReference /* RcsMessagingServiceImpl */ serviceRef;

    RcsDeliveryTimeoutTask(RcsMessagingServiceImpl service, String msgId) {
        messageId = msgId;
        serviceRef = new WeakReference(service);
    }

    @Override
    public void run() {
        try {
            RcsMessagingServiceImpl service = (RcsMessagingServiceImpl) serviceRef.get();

            if (service != null) {
                HistoryEntry entry = HistoryHandler.getEntryByTypeAndMsgId(service.oblafenClient.getContentResolver(),
                        HistoryEntry.TYPE_CALL, messageId, null);
                Log.logDebug("RcsMessagingServiceImpl: RcsDeliveryTimeoutTask: entry.extra="
                        + ((entry == null) ? "null" : String.valueOf(entry.extraFlags)), ", messageId=", messageId);

                // 1, 128 and 2 are the flags onDispositionNotification writes for statuses 1 and
                // 128. Any other value, including 0, fires a failure with code -10, and a missing
                // entry fires nothing.
                if ((entry != null) && (entry.extraFlags != 1) &&
                        (entry.extraFlags != 128) && (entry.extraFlags != 2)) {
                    Log.logDebug("RcsMessagingServiceImpl: RcsDeliveryTimeoutTask: message timeout detected");
                    service.fireMessageSentEvent(messageId, false, -10, null);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
