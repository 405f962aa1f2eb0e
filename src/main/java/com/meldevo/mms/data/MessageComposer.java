package com.meldevo.mms.data;

import android.content.Context;

/**
 * The message being written in a conversation: its text and the addresses it goes to. Setting
 * the conversation hands the composer to it; Conversation.send then sends it.
 */
public class MessageComposer {
    private final Context context;
    private Conversation conversation;
    private String text;
    private boolean saveDraft = true;
    private String[] addresses;

    private MessageComposer(Context context) {
        this.context = context;
    }

    public static MessageComposer create(Context context) {
        return new MessageComposer(context);
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        conversation.setComposer(this);
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setSaveDraft(boolean saveDraft) {
        this.saveDraft = saveDraft;
    }

    public boolean isSaveDraft() {
        return saveDraft;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    public String[] getAddresses() {
        return addresses;
    }
}
