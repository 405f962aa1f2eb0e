/*
 * Timer job that sends push notifications for queued chat messages whose due time has passed, then
 * reschedules itself for the earliest message still waiting. It reads and removes entries in the
 * service's shared messages map and writes the service's mGCMNotificationTask field, which
 * scheduleNextGCMNotification checks so that only one run is pending. Clearing that field when
 * nothing is left, or when a run throws, lets the next queued message schedule a fresh run.
 */
package com.meldevo.oblafen.chat;

import com.meldevo.beam.views.ServerUtilities;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.TimerTask;

class GCMNotificationTask extends TimerTask {

    private final RcsMessagingServiceImpl rcsMessagingServiceImpl;

    public GCMNotificationTask(RcsMessagingServiceImpl service) {
        Log.logDebug("RcsMessagingServiceImpl: GCMNotificationTask:");
        rcsMessagingServiceImpl = service;
    }

    @Override
    public void run() {
        try {
            Log.logDebug("RcsMessagingServiceImpl: GCMNotificationTask: run: size=", rcsMessagingServiceImpl.messages.size());

            // send due notifications and find the earliest pending one
            Iterator i = rcsMessagingServiceImpl.messages.keySet().iterator();
            // Holds an absolute time, not a duration. For example, with the clock at 6000 and
            // entries due at 5000 and 8000, the first is sent and 8000 is passed on for the next
            // run.
            long minDelay = Long.MAX_VALUE;

            while (i.hasNext()) {
                String msgId = (String) i.next();
                Message msg = (Message)rcsMessagingServiceImpl.messages.get(msgId);

                if (System.currentTimeMillis() >= msg.timeStamp) {
                    Log.logDebug("RcsMessagingServiceImpl: GCMNotificationTask: run: remoteUri=", msg.remoteUri, ", message=", msg.message);
                    ServerUtilities.sendPushNotification(rcsMessagingServiceImpl.oblafenClient.getContext(), msg.remoteUri, rcsMessagingServiceImpl.oblafenClient.getLocalUserUri(), msg.message);
                    // Removing entries while iterating works because the map is a
                    // ConcurrentHashMap, whose iterators tolerate concurrent changes.
                    rcsMessagingServiceImpl.messages.remove(msgId);
                } else {
                    minDelay = Math.min(minDelay, msg.timeStamp);
                }
            }

            if (minDelay == Long.MAX_VALUE) {
                rcsMessagingServiceImpl.mGCMNotificationTask = null;
            } else {
                rcsMessagingServiceImpl.scheduleNextGCMNotification(minDelay, true);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            rcsMessagingServiceImpl.mGCMNotificationTask = null;
        }
    }
}
