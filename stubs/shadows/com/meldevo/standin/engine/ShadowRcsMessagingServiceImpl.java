// Stand-in for libBeamMeTo's RCS chat behind com.meldevo.oblafen.chat.RcsMessagingServiceImpl's
// native methods (see ImsEngine and Chat).
package com.meldevo.standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.chat.RcsMessagingServiceImpl", isInAndroidSdk = false)
public class ShadowRcsMessagingServiceImpl {

    @RealObject
    Object real;

    @Resetter
    public static void reset() {
        Chat.reset();
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected static void nativeAttach(Object chatService, Object nexus) {
        ImsEngine.get().attach("chat", chatService);
    }

    @Implementation
    protected static void nativeDetach(Object chatService) {
        ImsEngine.get().detach("chat", chatService);
    }

    @Implementation
    protected String nativeSendMessage(String remoteUri, String message) {
        return Chat.send(ImsEngine.get(), "chat", remoteUri, message, true);
    }

    @Implementation
    protected void nativeNotifyIsComposing(String remoteUri, boolean isComposing) {
        // the remote client shows the indication; nothing comes back
    }

    @Implementation
    protected void nativeChatOpened(String remoteUri) {
        Chat.openChats.add(remoteUri);
    }

    @Implementation
    protected void nativeEndChat(String remoteUri) {
        if (Chat.openChats.remove(remoteUri)) {
            ImsEngine.get().callback("chat", "onChatEnded", remoteUri);
        }
    }

    @Implementation
    protected void nativeAddBlockedUri(String uri) {
        Chat.blocked.add(uri);
        ShadowBuddyListServiceImpl.blockListChanged(ImsEngine.get(), uri, 3);
    }

    @Implementation
    protected void nativeRemoveBlockedUri(String uri) {
        for (String b : Chat.blocked) {
            if (Uris.sameUser(b, uri) && Chat.blocked.remove(b)) {
                ShadowBuddyListServiceImpl.blockListChanged(ImsEngine.get(), b, 1);
            }
        }
    }

    @Implementation
    protected String[] nativeGetBlockedUris() {
        return Chat.blocked.toArray(new String[0]);
    }

    @Implementation
    protected boolean nativeIsBlockedUri(String uri) {
        return Chat.isBlocked(uri);
    }

    @Implementation
    protected Object nativeExtendToConference(String remoteUri, String[] participants, String subject) {
        Object session = Chat.newSession(ImsEngine.get(), remoteUri, participants, subject, true);
        Chat.connect(ImsEngine.get(), session);
        return session;
    }

    @Implementation
    protected String[] nativeGetOngoingChatSessions() {
        return Chat.openChats.toArray(new String[0]);
    }

    @Implementation
    protected int nativeMarkAsDisplayed(String remoteUri, String msgId) {
        // the displayed notice goes back to the sender when it is reachable
        return ImsEngine.network().reachable(remoteUri) != null ? 0 : -1;
    }

    @Implementation
    protected String nativeSendLargeMode(String remoteUri, String file) {
        return Transfers.sendLargeMessage(ImsEngine.get(), remoteUri, file);
    }

    @Implementation
    protected int nativeGetPendingVoicemail() {
        return 0;
    }
}
