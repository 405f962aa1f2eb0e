/*
 * Handles a session state change by logging the new state and refreshing group chat settings and
 * the top bar; the state is only logged, never used to choose what to refresh.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ChatSessionStateTask extends SafeRunnable {
    final ChatActivity activity;
    final int state;

    ChatSessionStateTask(ChatActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void doRun() {
        Log.log("ChatActivity: onSessionStateChanged state : ", state);
        activity.refreshGroupChatSettings();
        activity.topBar.refreshGroupChatInfo(activity.getNameView());
    }
}
