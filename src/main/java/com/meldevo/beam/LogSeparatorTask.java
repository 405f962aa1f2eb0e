/*
 * Works out which of the chat, file transfer, voice and video actions are visible and logs the
 * four flags; no view changes.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class LogSeparatorTask extends SafeRunnable {
    final ContactCardFragment fragment;
    final ContactAction chatAction;
    final ContactAction ftAction;
    final ContactAction voiceAction;
    final ContactAction videoAction;

    LogSeparatorTask(ContactCardFragment fragment, ContactAction chatAction, ContactAction ftAction, ContactAction voiceAction, ContactAction videoAction) {
        this.fragment = fragment;
        this.chatAction = chatAction;
        this.ftAction = ftAction;
        this.voiceAction = voiceAction;
        this.videoAction = videoAction;
    }

    @Override
    public void doRun() {
        // An action counts as visible when it exists and its status is anything but gone. Offline
        // and disabled actions still count, so a null video action logs isVideoVisible=false and
        // an offline chat action logs isChatVisible=true.
        boolean visibleChat = chatAction != null && chatAction.status != ContactStatus.gone;
        boolean visibleFt = ftAction != null && ftAction.status != ContactStatus.gone;
        boolean visibleVoice = voiceAction != null && voiceAction.status != ContactStatus.gone;
        boolean visibleVideo = videoAction != null && videoAction.status != ContactStatus.gone;
        Log.log("ContactCardFragment: fixSep: isChatVisible=", Boolean.valueOf(visibleChat), ", isFtVisible=", Boolean.valueOf(visibleFt), ", isVoiceVisible=", Boolean.valueOf(visibleVoice), ", isVideoVisible=", Boolean.valueOf(visibleVideo));
    }
}
