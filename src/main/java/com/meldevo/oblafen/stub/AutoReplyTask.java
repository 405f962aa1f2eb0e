/*
 * Simulates a reply to a sent chat message. After a three-second pause it stores the given bytes
 * as an incoming history entry through the owning messaging stub, then passes them to each
 * listener the stub reports. The listener list is read only after the pause, so listeners added
 * during the wait are also notified.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.SafeRunnable;

import java.util.HashMap;

import oblafen.im.InstantMessageListener;

class AutoReplyTask extends SafeRunnable {
    final RcsMessagingServiceStub owner;

    private final String sender;

    private final String contentType;

    private final byte[] data;

    /**
     * @param owner
     * @param sender
     * @param contentType
     * @param data
     */
    public AutoReplyTask(RcsMessagingServiceStub owner, String sender, String contentType,
            byte[] data) {
        super();

        this.owner = owner;
        this.sender = sender;
        this.contentType = contentType;
        this.data = data;
    }

    /**
     * @see com.meldevo.utils.SafeRunnable#doRun()
     */
    public void doRun() {
        try {
            // An interrupt only ends the pause early; the reply is still stored and delivered.
            Thread.sleep(3000);
        } catch (InterruptedException e1) {
        }

        // store the received message
        owner.addToHistory(sender, new String(data), false);

        // Notify the listeners
        InstantMessageListener[] listeners = owner.getListeners();
        for (int index = 0; index < listeners.length; index++) {
            InstantMessageListener l = listeners[index];

            // The first and third arguments are null and the last is an empty map, so listeners
            // get only the sender, the raw bytes and the content type.
            l.onInstantMessageReceived(null, sender, null, data, contentType, new HashMap());
        }
    }
}
