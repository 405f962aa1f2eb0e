package com.meldevo.beam;

import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.SafeRunnable;

class ChatStartSessionTask extends SafeRunnable
{
    final ChatActivity activity;

    ChatStartSessionTask(ChatActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The remoteUri null check must stay ahead of the voice call lookup, which dereferences it.
     * The top bar refreshes regardless.
     */
    @Override
    public void doRun()
    {
        // Check if there is no pending session and no call session with
        // remoteUri
        if ((activity.chatBundle.mmtelSession == null) && (activity.chatBundle.remoteUri != null)
                && VoiceCallHandler.getInstance().findSessionByRemoteUri(activity.chatBundle.remoteUri.getUri()) == null) {
            TimeFormatter.refreshBackToCallBar(activity, activity);
        }
        // Set the top bar
        activity.topBar.refreshCallState();
    }
}
