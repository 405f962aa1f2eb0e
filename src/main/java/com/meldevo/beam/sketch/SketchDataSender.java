/*
 * Holds what a send thread needs, namely the outgoing directive queue, the session service and the
 * session id, and starts or stops that single thread. The constructor throws
 * IllegalArgumentException for a null or empty session id. It takes the session service from the
 * global controller once.
 */
package com.meldevo.beam.sketch;

import android.text.TextUtils;

import com.meldevo.portal.controllers.OblafenController;

import java.util.concurrent.LinkedBlockingQueue;

import oblafen.session.SessionService;

public class SketchDataSender {

    final String tag = SketchDataSender.class.getSimpleName();
    final LinkedBlockingQueue queue;
    final SessionService session;
    final String sessionId;
    private SketchDataSenderThread sendThread;

    public SketchDataSender(LinkedBlockingQueue queue , String sessionId) {
        if (TextUtils.isEmpty(sessionId)){
            throw new IllegalArgumentException("error sessionId is null");
        }
        this.session = OblafenController.getInstance().getSessionService();
        this.queue = queue;
        this.sessionId = sessionId;
    }

    /**
     * Does nothing while a thread exists; after stop, a new thread can be started.
     */
    public void start() {
        if (sendThread == null) {
            sendThread = new SketchDataSenderThread(this);
            sendThread.start();
        }
    }


    public void stop() {
        if (sendThread != null) {
            sendThread.cancel();
            sendThread = null;
        }
    }

}
