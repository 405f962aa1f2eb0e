/*
 * Reacts to oblafen group-chat callbacks, of which only new-chat invitations do anything. When the
 * client config value RCS.AUTO_ACCEPT_GROUP_CHAT is exactly "0", the invitation is broadcast as
 * INCOMING_GROUP_CHAT. The intent carries the chat id, the initiator and, when known, the subject
 * read from the groupchat service.
 */
package com.oblafen.service;

import android.content.Intent;
import android.text.TextUtils;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatService;

class GroupChatEventHandler implements RcsGroupChatListener {

    final IntentNotificationHandler bridge;

    GroupChatEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onConnectivityChange(String groupChatId, int errorCode) {

    }

    @Override
    public void onGroupMessage(String groupChatId, String contributionId, String from, String content, 
    		String type, int status) {
    }

    @Override
    public void onParticipantChange(String groupChatId, String remoteUri, int contributionId,  int errorCode) {

    }

    @Override
    public void onNewGroupChat(String groupChatId, String from, String[] participants, int nbParticipants) {
    	
    	// client is used without a null check, so this callback relies on the controller already
    	// holding a client.
    	OblafenClient client = OblafenController.getClientImpl();

    	String autoAccept = client.getConfig("RCS.AUTO_ACCEPT_GROUP_CHAT");
    	// Only the exact string "0" counts as disabled; null or any other value, for example "1",
    	// leaves the invitation unannounced here.
    	boolean isGroupChatAutoAcceptDisabled = "0".equals(autoAccept);
    	Log.logDebug("IntentNoficationHelper: onNewGroupChat: isGroupChatAutoAcceptDisabled=", isGroupChatAutoAcceptDisabled);
    	if (isGroupChatAutoAcceptDisabled) {
    		try {
    			RcsGroupChatService ms =
    					(RcsGroupChatService)client.getService("groupchat");
    			// The service lookup and info fetch sit inside the try, so a failure skips the
    			// broadcast instead of escaping the callback.
    			RcsGroupChatInfo info = ms.getGroupChatInfo(groupChatId);

    			Intent intent = new Intent("com.oblafen.service.im.INCOMING_GROUP_CHAT");
    			// The chat id is sent under the contribId key.
    			intent.putExtra("contribId", groupChatId);
    			intent.putExtra("initiator", from);

    			// subject is added only when info exists and its subject is non-empty; null and ""
    			// are both skipped.
    			if (info != null && !TextUtils.isEmpty(info.subject)) {
    				intent.putExtra("subject", info.subject);
    			}

    			bridge.broadcastIntent(intent);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

    }

    @Override
    public void onComposing(String groupChatId, String[] remoteComposingUris) {

    }

    @Override
    public void onChatMessageSucceeded(String contributionId, String messageId) {

    }

    @Override
    public void onChatMessageFailed(String contributionId, String messageId, int errorCode) {

    }

}
