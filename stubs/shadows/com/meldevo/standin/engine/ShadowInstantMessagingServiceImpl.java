// Stand-in for libBeamMeTo's pager messaging, SMS over IP and IM sessions behind
// com.meldevo.oblafen.im.InstantMessagingServiceImpl's native methods (see ImsEngine and Chat).
package com.meldevo.standin.engine;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.oblafen.im.InstantMessagingServiceImpl", isInAndroidSdk = false)
public class ShadowInstantMessagingServiceImpl {

    /** Longest SMS over IP text the network carries. */
    static final int SMS_MAX_LENGTH = 160;

    @RealObject
    Object real;

    @Implementation
    protected static void initIDs() {
    }

    @Implementation
    protected void create(Object client) {
        ImsEngine.get().attach("im", real);
    }

    @Implementation
    protected void free() {
        ImsEngine.get().detach("im", real);
    }

    @Implementation
    protected String nativeSendMessage(String localUri, byte[] message, String contentType, Map headers) {
        // the first argument is the recipient
        return Chat.send(ImsEngine.get(), "im", localUri, new String(message), false);
    }

    @Implementation
    protected String nativeSendSmsOverIp(String to, String content) {
        ImsEngine engine = ImsEngine.get();
        if (content == null || content.length() > SMS_MAX_LENGTH) {
            return null;
        }
        String callId = engine.newId("sms");
        engine.post(() -> {
            Network.Party p = engine.network.reachable(to);
            if (p != null) {
                p.messages.add(content);
            }
            // 0 failed, 1 sent
            engine.callback("im", "onSmsOverIpSent", callId, p != null ? 1 : 0);
        });
        return callId;
    }

    @Implementation
    protected int nativeGetSmsOverIpMaxLength() {
        return SMS_MAX_LENGTH;
    }

    @Implementation
    protected Object nativeStartIMSession(String from) {
        Object session = Chat.newSession(ImsEngine.get(), from, null, null, false);
        Chat.connect(ImsEngine.get(), session);
        return session;
    }

    @Implementation
    protected Object nativeStartGroupIMSession(String[] from, String subject, String oldSessionId) {
        Object session = Chat.newSession(ImsEngine.get(), null, from, subject, true);
        Chat.connect(ImsEngine.get(), session);
        return session;
    }

    @Implementation
    protected void nativeNotifyIsComposing(String remoteUri, boolean status) {
    }

    @Implementation
    protected void nativeAllowIncomingIMs() {
    }
}
