/*
 * Runs one sweep of queued group messages, setting isDeferredThreadRunning for its duration so no
 * second sweep gets scheduled; finally clears it even when the sweep throws.
 */
package com.meldevo.oblafen.im;

import com.meldevo.utils.SafeRunnable;

/**
 * Sends the messages queued for group sessions.
 */
class SendQueuedMessagesTask extends SafeRunnable {

  final InstantMessagingServiceImpl service;

  SendQueuedMessagesTask(InstantMessagingServiceImpl service) {
    this.service = service;
  }

  @Override
  public void doRun() {
    try {
      service.isDeferredThreadRunning = true;
      service.sendQueuedSessionMessages();
    } finally {
      service.isDeferredThreadRunning = false;
    }
  }
}
