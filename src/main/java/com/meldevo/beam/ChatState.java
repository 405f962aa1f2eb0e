/*
 * Plain holder pairing a chat's group session bundle with its send-mode controller.
 */
package com.meldevo.beam;

public final class ChatState
{
    protected GroupChatBundle session;
    protected SendModeController sendModeController;
}
