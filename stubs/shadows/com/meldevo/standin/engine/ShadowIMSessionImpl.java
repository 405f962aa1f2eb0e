// Stand-in for libBeamMeTo's IM session behind com.meldevo.oblafen.im.IMSessionImpl's native
// methods (see ImsEngine and Chat): texts go to every member who joined.
package com.meldevo.standin.engine;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.oblafen.im.IMSessionImpl", isInAndroidSdk = false)
public class ShadowIMSessionImpl {

    @RealObject
    Object real;

    private String id() {
        return (String) ImsEngine.field(real, "sessionId");
    }

    @Implementation
    protected String nativeSendMessage(String text) {
        ImsEngine engine = ImsEngine.get();
        List<String> members = Chat.sessionMembers.get(id());
        if (members != null) {
            for (String u : members) {
                Network.Party p = engine.network.reachable(u);
                if (p != null) {
                    p.messages.add(text);
                }
            }
        }
        return engine.newId("msg");
    }

    @Implementation
    protected void nativeAccept() {
        ImsEngine.get().post(() -> ImsEngine.invoke(real, "onStateChanged", 1));
    }

    @Implementation
    protected void nativeAddParticipant(String uri) {
        ImsEngine engine = ImsEngine.get();
        List<String> members = Chat.sessionMembers.get(id());
        if (members != null && engine.network.reachable(uri) != null && !members.contains(uri)) {
            members.add(uri);
            engine.post(() -> ImsEngine.invoke(real, "onParticipantsUpdate", (Object) members.toArray(new String[0])));
        }
    }

    @Implementation
    protected void nativeTerminate() {
        Chat.sessionMembers.remove(id());
        Chat.imSessions.remove(id());
        ImsEngine.get().post(() -> ImsEngine.invoke(real, "onStateChanged", 2));
    }

    @Implementation
    protected void nativeNotifyIsComposing(boolean isComposing) {
    }
}
