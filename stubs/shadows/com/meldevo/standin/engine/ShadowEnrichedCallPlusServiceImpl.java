// Stand-in for libBeamMeTo's enriched calling (call composer, shared notes and media) behind
// com.meldevo.oblafen.callplus.EnrichedCallPlusServiceImpl's native methods (see ImsEngine): what
// is sent reaches an online party, which keeps it; sends to others fail (-1).
package com.meldevo.standin.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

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
                ImsEngine.network().reachable(remoteUri) != null ? 2 : 0);
    }

    @Implementation
    protected void nativeCloseCallComposer(String remoteUri) {
        ImsEngine.get().callback("callplus", "onCallComposerSessionChanged", remoteUri, 0);
    }

    @Implementation
    protected void nativeSetDownloadPath(String path) {
        downloadPath = path;
    }

    /**
     * The party composes a call to the local user: it opens a call composer session (state 2) and
     * sends what the call carries, subject, priority ("-1", "0", "1") and location ("lat,lng"),
     * then its picture, which lands in the download path the app set.
     */
    static void incoming(ImsEngine engine, Network.Party p, String subject, int priority, String location, byte[] picture) {
        engine.callback("callplus", "onCallComposerSessionChanged", p.uri, 2);
        HashMap<String, String> info = new HashMap<String, String>();
        if (subject != null) {
            info.put("subject", subject);
        }
        info.put("priority", Integer.toString(priority));
        if (location != null) {
            info.put("location", location);
        }
        engine.callback("callplus", "onCallInfoReceived", p.uri, info);
        if (picture == null) {
            return;
        }
        String name = engine.newId("callimage") + ".png";
        File dir = new File(downloadPath != null ? downloadPath : System.getProperty("java.io.tmpdir"));
        engine.post(() -> {
            File file = new File(dir, name);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(picture);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            HashMap<String, String> image = new HashMap<String, String>();
            image.put("filename", name);
            image.put("filepath", file.getAbsolutePath());
            image.put("filetype", "image/png");
            Object peer = engine.peer("callplus");
            if (peer != null) {
                ImsEngine.invoke(peer, "onCallInfoReceived", p.uri, image);
            }
        });
    }
}
