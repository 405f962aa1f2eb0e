// Stand-in for libBeamMeTo's enriched calling (call composer, shared notes and media) behind
// com.meldevo.oblafen.callplus.EnrichedCallPlusServiceImpl's native methods (see ImsEngine): what
// is sent reaches an online party, which keeps it; sends to others fail (-1).
package com.meldevo.standin.engine;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.oblafen.callplus.EnrichedCallPlusServiceImpl", isInAndroidSdk = false)
public class ShadowEnrichedCallPlusServiceImpl {

    @RealObject
    Object real;

    private static String downloadPath;

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected static void nativeAttach(Object callPlusService, Object oblafenClientImpl) {
        ImsEngine.get().attach("callplus", callPlusService);
    }

    @Implementation
    protected static void nativeDetach(Object callPlusService) {
        ImsEngine.get().detach("callplus", callPlusService);
    }

    private static int deliver(String remoteUri, String what) {
        Network.Party p = ImsEngine.network().reachable(remoteUri);
        if (p == null) {
            return -1;
        }
        p.messages.add(what);
        return 0;
    }

    @Implementation
    protected int nativeSendCallInfo(String remoteUri, Object info) {
        return deliver(remoteUri, String.valueOf(info));
    }

    @Implementation
    protected int nativeSendVoiceNote(String remoteUri, String reason, String filepath) {
        return new File(filepath).exists() ? deliver(remoteUri, "voice note: " + new File(filepath).getName()) : -1;
    }

    @Implementation
    protected int nativeSendTextNote(String remoteUri, String reason, String text) {
        return deliver(remoteUri, text);
    }

    @Implementation
    protected int nativeSendLiveMedia(String remoteUri, String filepath, String mimetype) {
        return new File(filepath).exists() ? deliver(remoteUri, "media: " + new File(filepath).getName()) : -1;
    }

    @Implementation
    protected void nativeHandleIncomingLiveMedia(String rcsId, boolean accept) {
    }

    @Implementation
    protected String nativeSendLiveCommand(String remoteUri, String rcsId, String command) {
        return deliver(remoteUri, command) == 0 ? ImsEngine.get().newId("cmd") : null;
    }

    @Implementation
    protected void nativeOpenCallComposer(String remoteUri) {
        ImsEngine.get().callback("callplus", "onCallComposerSessionChanged", remoteUri,
                ImsEngine.network().reachable(remoteUri) != null ? 1 : 0);
    }

    @Implementation
    protected void nativeCloseCallComposer(String remoteUri) {
        ImsEngine.get().callback("callplus", "onCallComposerSessionChanged", remoteUri, 0);
    }

    @Implementation
    protected void nativeSetDownloadPath(String path) {
        downloadPath = path;
    }
}
