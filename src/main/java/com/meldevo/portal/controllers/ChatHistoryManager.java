/*
 * Keeps the shared chat-history state and a few static helpers for history entries. init() creates
 * the single instance, and its constructor registers a HistoryEntryListener with the controller's
 * listener, so history events start arriving as soon as init runs. That listener reads and
 * rewrites the package-private notification-sound ids through its back-reference, and setState
 * overwrites all four state fields in one call. The static helpers fetch the "history" service,
 * split a notification entry's member list, and compare two entries field by field.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;

public class ChatHistoryManager
{
  // ====================================================================
  // ---------------- static variables ----------------
  // ====================================================================
  private static ChatHistoryManager instance;

  // ====================================================================
  // ---------------- instance variables ----------------
  // ====================================================================
  // eagerly keep track of notification sounds to apply for the next
  // message received
  int notifyId;
  /**
   * Sound id used for incoming call, audio, status and emergency entries; the listener reads it
   * but does not change it.
   */
  int lastNotifyId;
  /**
   * Sound id played for incoming file-transfer entries.
   */
  int pendingNotifyId;
  private int lastFlags;
  private final HistoryListener historyListener;

  // ====================================================================
  // ---------------- constructor ----------------
  // ====================================================================
  private ChatHistoryManager()
  {
    // The listener gets this instance as owner so it can read and store notifyId.
    // OblafenController.getInstance() and its listener must already exist here, or construction
    // throws.
    historyListener = new HistoryEntryListener(this);
    OblafenController.getInstance().getListener().addHistoryListener(historyListener);
  }

  // ====================================================================
  // ---------------- static functions ----------------
  // ====================================================================
  public static void init()
  {
    // Each call builds a new instance and registers one more listener; nothing here removes a
    // listener registered by an earlier call.
    instance = new ChatHistoryManager();
  }

  // ====================================================================
  // ---------------- static functions ----------------
  // ====================================================================
    public static ChatHistoryManager getInstance()
  {
    // Returns null until init() has run.
    return instance;
  }

  // ====================================================================
  // ---------------- public functions ----------------
  // ====================================================================
  public void setState(int notifyId, int lastNotifyId, int pendingNotifyId, int lastFlags)
  {
    this.notifyId = notifyId;
    this.lastNotifyId = lastNotifyId;
    this.pendingNotifyId = pendingNotifyId;
    this.lastFlags = lastFlags;
  }

  // ====================================================================
  // ---------------- static public functions ----------------
  // ====================================================================
  public static HistoryService getHistoryService()
  {
    HistoryService historyService = null;
    try {
      // If getService throws OblafenException, the error is logged and null is returned, so
      // callers must check for null.
      historyService = (HistoryService)OblafenController.getInstance().getService("history");
    }
    catch (OblafenException e) {
      Log.logStackTrace(e, new String[]{"ChatHistoryHandler: getService: failed to get history service"});
    }
    return historyService;
  }

  public static String[] parseMembers(HistoryEntry historyEntry)
  {
    String[] members;
    // Only notification entries with non-null content yield members. For example, "a,b" gives
    // ["a","b"], and "a,b," also gives ["a","b"] because split drops trailing empty strings. Every
    // other case returns an empty array, never null.
    if (historyEntry.type == HistoryEntry.TYPE_NOTIFICATION) {
      if (historyEntry.content != null) {
        members = historyEntry.content.split(",");
        return members;
      }
    }
    members = new String[0];
    return members;

  }


  public static boolean isSameEntry(HistoryEntry h1, HistoryEntry h2)
  {
    // Both entries must be non-null and agree on rowId, type and direction before the string
    // fields are compared at all.
    if (h1 != null && h2 != null &&
            h1.rowId == h2.rowId && h1.type == h2.type && h1.isOutgoing == h2.isOutgoing) {
      // Each string field is compared only when h1's value is non-null, so a null in h1 matches
      // anything. With h1.msgId null and h2.msgId "x" the entries match, but with the two swapped
      // they do not.
      if ((h1.msgId == null || h1.msgId.equals(h2.msgId)) && (
              h1.remoteUri == null || h1.remoteUri.equals(h2.remoteUri)) && (
              h1.content == null || h1.content.equals(h2.content))) {
        return true;
      }
    }
    return false;
  }
}
