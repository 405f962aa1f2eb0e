// Stand-in for libBeamMeTo's group chat behind com.meldevo.oblafen.chat.RcsGroupChatServiceImpl's
// native methods (see ImsEngine and GroupChats).
package com.meldevo.standin.engine;

import java.util.Map;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.chat.RcsGroupChatServiceImpl", isInAndroidSdk = false)
public class ShadowRcsGroupChatServiceImpl {

    @RealObject
    Object real;

    @Resetter
    public static void reset() {
        GroupChats.reset();
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected static void nativeAttach(Object obj, Object client) {
        ImsEngine.get().attach("groupchat", obj);
    }

    @Implementation
    protected static void nativeDetach(Object obj) {
        ImsEngine.get().detach("groupchat", obj);
    }

    @Implementation
    protected String nativeCreateGroupChat(String[] participants, Map headers) {
        return GroupChats.create(ImsEngine.get(), participants, headers);
    }

    @Implementation
    protected void nativeSetDisplayName(String contributionId, String displayName) {
        GroupChats.Group g = GroupChats.groups.get(contributionId);
        if (g != null) {
            g.myDisplayName = displayName;
        }
    }

    @Implementation
    protected String nativeSendMessage(String contributionId, String content, String contentType) {
        return GroupChats.send(ImsEngine.get(), contributionId, content, contentType);
    }

    @Implementation
    protected String nativeSendDisplayedImdn(String contributionId, @ClassName("oblafen.Uri") Object url, String messageId) {
        return ImsEngine.get().newId("imdn");
    }

    @Implementation
    protected void nativeAddParticipants(String contributionId, String[] uris) {
        GroupChats.addParticipants(ImsEngine.get(), contributionId, uris);
    }

    @Implementation
    protected void nativeAcceptGroupChat(String contributionId) {
        GroupChats.accept(ImsEngine.get(), contributionId);
    }

    @Implementation
    protected void nativeRejectGroupChat(String contributionId) {
        GroupChats.groups.remove(contributionId);
    }

    @Implementation
    protected void nativeLeaveGroupChat(String contributionId) {
        GroupChats.leave(ImsEngine.get(), contributionId);
    }

    @Implementation
    protected void nativeSendComposingNotification(String contributionId, boolean composing) {
    }

    @Implementation
    protected Object nativeGroupChatInfo(String contributionId) {
        return GroupChats.info(contributionId);
    }

    @Implementation
    protected String[] nativeGetAllGroupChats() {
        return GroupChats.all();
    }

    @Implementation
    protected Object nativeGetComposers(String contribId, @ClassName("oblafen.Uri") Object me) {
        try {
            return java.lang.reflect.Array.newInstance(Class.forName("oblafen.Uri", false, getClass().getClassLoader()), 0);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
