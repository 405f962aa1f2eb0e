/*
 * Handles history events for ChatHistoryManager. For a new entry it plays a sound chosen by entry
 * type, unless the remote URI is blocked or IM sounds are muted. For call, audio, status and
 * emergency entries it also stores a new notifyId on the owner, depending on whether the open
 * ChatActivity shows that entry. Image entries are additionally turned into a videocast
 * notification for the UI. On updates, it clears the file-transfer notification for incoming
 * non-junk transfers, and group-chat updates are ignored.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.utils.Log;

import oblafen.chat.RcsMessagingService;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.voicemail.Videocast;

// ====================================================================
// ---------------- interface implementations ----------------
// ====================================================================
class HistoryEntryListener implements HistoryListener
{
  /**
   * Shared state: notifyId is read and written here, while lastNotifyId and pendingNotifyId are
   * only read.
   */
  final ChatHistoryManager owner;

  HistoryEntryListener(ChatHistoryManager owner)
  {
    this.owner = owner;
  }

  private void dispatchVideocast(HistoryEntry history)
  {
    Videocast message = new Videocast();
    int pos;

    // content is either "name" or "name|extra"
    if(history.content != null) {
      // Splits at the first separator only, so any later separators stay inside extra. Content
      // without a separator fills only name, and null content leaves both fields unset.
      pos = history.content.indexOf(124);
      if(pos < 0) {
        message.name = history.content;
      } else {
        message.extra = history.content.substring(pos + 1);
        message.name = history.content.substring(0, pos);
      }
    }

    // Caption is always null for videocasts built here.
    message.caption = null;

    UIController.notifyVideocast(history.remoteUri, message);
  }

  public boolean onNewHistoryEntry(HistoryEntry history)
  {
    Log.log(
            new Object[]{"ChatHistoryHandler: onNewHistoryEntry: remote=", history.remoteUri, ", type=",
                    Integer.valueOf(history.type), ", sns=", Integer.valueOf(history.errorCode)});
    String imSoundSetting = PortalPreferences.getInstance().get("IM_SOUND_SETTINGS");
    Log.log("ChatHistoryHandler: onNewHistoryEntry: IM_SOUND_SEtting: ", imSoundSetting);
    RcsMessagingService rcsMessagingService = OblafenController.getInstance().getMessagingService();
    // A null messaging service counts as not blocked. Muting only affects sounds, not the
    // videocast dispatch below.
    if ((rcsMessagingService == null || !rcsMessagingService.isBlockedUri(
            history.remoteUri)) && !imSoundSetting.equals("SETTINGS_MUTE_IM_MESSAGES")) {
      if (HistoryEntry.TYPE_IMAGE == history.type) {
        // Image entries play the current notifyId without changing it, so they reuse whatever the
        // last call, audio, status or emergency entry chose.
        SoundEffectController.getInstance().playIMSound(owner.notifyId);
      } else if (HistoryEntry.TYPE_FILE_TRANSFER == history.type) {
        // Only incoming file transfers play a sound; outgoing ones stay silent.
        if (!history.isOutgoing) {
          int chatSound = owner.pendingNotifyId;
          SoundEffectController.getInstance().playIMSound(chatSound);
        }
      } else if (HistoryEntry.TYPE_CALL == history.type || HistoryEntry.TYPE_AUDIO == history.type
              || HistoryEntry.TYPE_STATUS == history.type || HistoryEntry.TYPE_EMERGENCY == history.type) {
        boolean isEntryHandledByChatActivity = false;
        Activity currentActivity = UIController.getCurrentActivity();
        Log.log(new Object[]{"ChatHistoryHandler onNewHistoryEntry currentActivity:" + currentActivity });

        if (currentActivity instanceof ChatActivity) {
          isEntryHandledByChatActivity = ((ChatActivity) currentActivity).isEntryRelatedToCurrentUser(history);
        }

        Log.log(
                new Object[]{"ChatHistoryHandler onNewHistoryEntry: isEntryHandledByChatActivity=", Boolean.valueOf(isEntryHandledByChatActivity)});
        // One sound id is used when the open chat screen shows this entry and another otherwise.
        // The choice is kept on the owner for later entries.
        if (isEntryHandledByChatActivity) {
          owner.notifyId = 17;
        } else {
          owner.notifyId = 3;
        }
        if (history.isOutgoing) {
          SoundEffectController.getInstance().playIMSound(owner.notifyId);
        } else {
          // Incoming entries play lastNotifyId, not the id chosen just above.
          SoundEffectController.getInstance().playIncomingIMSound(owner.lastNotifyId);
        }
      }
    }

    // Every entry type returns the entry's own isRead flag. Image entries also dispatch a
    // videocast whether or not a sound was played.
    boolean isRead;
    if (HistoryEntry.TYPE_IMAGE == history.type) {
      this.dispatchVideocast(history);
      isRead = history.isRead;
    } else {
      isRead = HistoryEntry.TYPE_CALL != history.type && HistoryEntry.TYPE_AUDIO != history.type?history.isRead:history.isRead;
    }
    return isRead;
  }

  public void onHistoryEntryUpdated(HistoryEntry history)
  {
    // Incoming transfers keep their notification when extraFlags is 1 or 2, and junk entries are
    // skipped.
    if(HistoryEntry.TYPE_FILE_TRANSFER == history.type && !history.isOutgoing && !history.isJunk && history.extraFlags != 2 && history.extraFlags != 1) {
      Log.log("ChatHistoryHandler onHistoryEntryUpdated cancel file transfer notification : for user : entry.remoteUri",
              history.remoteUri, ", state=", Integer.valueOf(history.extraFlags));
      TimeFormatter.clearFileTransferNotification(UIController.getAppContext(),history.msgId);
    }
  }

  public void onGroupChatEntryUpdated(GroupChatEntry entry) { }
}
