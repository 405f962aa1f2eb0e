// Stand-in for libBeamMeTo's call session behind com.meldevo.oblafen.mmtel.MMtelSessionImpl's
// native methods (see ImsEngine and Calls).
package com.meldevo.standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.oblafen.mmtel.MMtelSessionImpl", isInAndroidSdk = false)
public class ShadowMMtelSessionImpl {

    @RealObject
    Object real;

    /** What the session knew when its call ended (the engine forgets ended calls). */
    private Calls.Call last;

    private Calls.Call call() {
        Calls.Call c = Calls.of(real);
        if (c != null) {
            last = c;
        }
        return last;
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeDelete() {
    }

    @Implementation
    protected String nativeGetSessionId() {
        Calls.Call c = call();
        return c == null ? null : c.id;
    }

    @Implementation
    protected String nativeGetRemoteURI() {
        Calls.Call c = call();
        return c == null ? null : c.remote;
    }

    @Implementation
    protected String nativeGetRemoteDisplayName() {
        Calls.Call c = call();
        return c == null ? null : c.remoteName;
    }

    @Implementation
    protected String nativeGetLocalURI() {
        Calls.Call c = call();
        return c == null ? null : c.local;
    }

    @Implementation
    protected String nativeGetCallSubject() {
        Calls.Call c = call();
        return c == null ? null : c.subject;
    }

    @Implementation
    protected int nativeGetCallPrivacy() {
        Calls.Call c = call();
        return c == null ? 0 : c.privacy;
    }

    @Implementation
    protected int nativeGetMediaDirection(String mediaType) {
        Calls.Call c = call();
        if (c == null) {
            return Calls.MEDIA_NONE;
        }
        return "video".equals(mediaType) ? c.video : c.audio;
    }

    @Implementation
    protected boolean nativeGetMute() {
        Calls.Call c = call();
        return c != null && c.mute;
    }

    @Implementation
    protected void nativeSetMute(boolean isEnabled) {
        Calls.Call c = call();
        if (c != null) {
            c.mute = isEnabled;
        }
    }

    @Implementation
    protected void nativeSetSpeakerMode(boolean isEnabled) {
        Calls.Call c = call();
        if (c != null) {
            c.speaker = isEnabled;
        }
    }

    @Implementation
    protected void nativeStartDTMF(int digit) {
        Calls.Call c = call();
        if (c != null) {
            c.dtmf.append(digit < 10 ? (char) ('0' + digit) : digit == 10 ? '*' : '#');
        }
    }

    @Implementation
    protected void nativeEndDTMF() {
    }

    @Implementation
    protected String nativeGetCodec(boolean isOutgoing, String mediaType) {
        return "video".equals(mediaType) ? "H264" : "AMR-WB";
    }

    @Implementation
    protected String[] nativeGetOfferedCodecs(boolean isCaller, String mediaType) {
        return "video".equals(mediaType) ? new String[] { "H264" } : new String[] { "AMR-WB", "AMR", "PCMU" };
    }

    @Implementation
    protected String nativeGetDebugStats() {
        Calls.Call c = call();
        return c == null ? "" : "call=" + c.id + " state=" + c.state + " audio=" + c.audio + " video=" + c.video;
    }

    @Implementation
    protected void nativeAddParticipant(String uri) {
        Calls.Call c = call();
        if (c != null && ImsEngine.network().reachable(uri) != null) {
            c.participants.add(uri);
            ImsEngine.get().post(() -> ImsEngine.invoke(real, "onParticipantStateChanged", uri, (String) null, 1));
        }
    }

    @Implementation
    protected void nativeRemoveParticipant(String uri) {
        Calls.Call c = call();
        if (c != null && c.participants.remove(uri)) {
            ImsEngine.get().post(() -> ImsEngine.invoke(real, "onParticipantStateChanged", uri, (String) null, 0));
        }
    }
}
