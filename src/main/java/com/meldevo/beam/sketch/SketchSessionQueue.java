/*
 * Collects raw sketch payloads for a single session. While started, it is registered as a session
 * listener and appends to receivedData each data packet, or the bytes of each big-data file, whose
 * session id matches its own without regard to case. start creates and runs a
 * SketchActionParserThread with this object, and stop unregisters, interrupts and joins it. A
 * second start while running, or a stop while stopped, does nothing.
 */
package com.meldevo.beam.sketch;

import android.text.TextUtils;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.ImageUtils;

import java.util.concurrent.LinkedBlockingQueue;

import oblafen.session.SessionServiceListener;

public class SketchSessionQueue implements SessionServiceListener {

    final String TAG = SketchSessionQueue.class.getSimpleName();

    final LinkedBlockingQueue sourceQueue;
    final LinkedBlockingQueue receivedData;

    private SketchActionParserThread worker;
    private final String sessionId;


    public SketchSessionQueue(LinkedBlockingQueue sourceQueue, String sessionId) {
        // The id is required because every incoming event is matched against it.
        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException("error sessionId is null");
        } else {
            this.sourceQueue = sourceQueue;
            this.sessionId = sessionId;
            this.receivedData = new LinkedBlockingQueue();
        }
    }


    public void start() {
        if (worker == null) {
            worker = new SketchActionParserThread(this);
            worker.start();
            // The worker is started before registration, so it is running before any payload can
            // be queued.
            OblafenController.getInstance().getListener().addSessionListener(this);
        }
    }


    public void stop() {
        if (worker != null) {
            // Unregistered first so no new payloads arrive while the worker shuts down.
            OblafenController.getInstance().getListener().removeSessionListener(this);
            worker.interrupt();
            try {
                // Waits for the worker to end, so it adds nothing once the caller clears the queue.
                worker.join();
            } catch (InterruptedException ie) {
                // Restores the caller's interrupt flag; worker is still cleared, so a later start
                // creates a fresh thread.
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
    }

    @Override
    public void onSessionReceived(String sessionId, String type, String arg2) {


    }

    @Override
    public void onSessionStateChanged(String sessionId, int reason) {


    }


    @Override
    public void onSessionDataReceived(String sessionId, String senderId, byte[] data) {
        // A null incoming sessionId would throw NullPointerException here.
        if (sessionId.equalsIgnoreCase(this.sessionId)) {
            receivedData.add(data);
        }
    }

    @Override
    public void onSessionBigDataReceived(String sessionId, String senderId, String path) {
        if (sessionId.equalsIgnoreCase(this.sessionId)) {
            receivedData.add(ImageUtils.readFileBytes(path));
        }
    }


}
