/*
 * Reacts to MMS database changes by reloading the chat history and then updating the messaging
 * technology with false, in that order.
 */
package com.meldevo.beam;

import com.meldevo.tool.SmartMmsDbObserver;
import com.meldevo.utils.Log;

class ChatMmsDbChangeListener implements SmartMmsDbObserver.Callback {

    final ChatActivity activity;

    ChatMmsDbChangeListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onMmsDbChanged() {
        Log.logDebug("ChatActivity: onMmsDbChanged");
        activity.loadHistory();
        activity.updateTechnologyBasedOnNewMessage(false);
    }


}
