package com.oblafen.service.flootingwindow;

import android.view.View;

import com.meldevo.portal.controllers.UIController;

/**
 * A click on the message of the floating chat hides the floating chat and opens the
 * conversation.
 */
class ChatWindowClickListener implements View.OnClickListener
{
    final FloatingChatWindow window;

    ChatWindowClickListener(FloatingChatWindow window)
    {
        this.window = window;
    }

    @Override
    public void onClick(View view)
    {
        FloatingChatController controller = window.chatController;
        UIController.showFloatingChat(false, null, null);
        if (controller != null)
        {
            controller.openIfUnlocked();
        }
    }
}
