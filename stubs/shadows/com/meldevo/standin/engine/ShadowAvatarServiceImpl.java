// Stand-in for libBeamMeTo's avatar (content server) client behind
// com.meldevo.oblafen.avatars.AvatarServiceImpl's native methods (see ImsEngine). A party's
// avatar is the picture the run gave it (Network.Party.avatar); a downloaded avatar is written
// to the app's data directory, where the engine's cache lives.
package com.meldevo.standin.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.meldevo.oblafen.avatars.AvatarServiceImpl", isInAndroidSdk = false)
public class ShadowAvatarServiceImpl {

    @RealObject
    Object real;

    @Implementation
    protected static void initIDs() {
    }

    @Implementation
    protected void create(Object instance) {
        ImsEngine.get().attach("avatar", real);
    }

    @Implementation
    protected void free() {
        ImsEngine.get().detach("avatar", real);
    }

    private static File cacheFile(String uri) {
        String dir = ShadowOblafenClientImpl.appDataDirectory();
        if (dir == null || uri == null) {
            return null;
        }
        return new File(new File(dir, "avatars"), Uris.user(uri).replaceAll("[^A-Za-z0-9+._-]", "_") + ".jpg");
    }

    private static String etagOf(byte[] picture) {
        return picture == null ? null : Integer.toHexString(Arrays.hashCode(picture));
    }

    @Implementation
    protected String nativeGetAvatarPath(String buddyAor) {
        File f = cacheFile(buddyAor);
        return f != null && f.exists() ? f.getPath() : null;
    }

    @Implementation
    protected String nativeGetMyAvatarPath() {
        return nativeGetAvatarPath(ImsEngine.network().local.uri());
    }

    @Implementation
    protected byte[] nativeDownload(String uri, String etag) {
        Network.Party p = ImsEngine.network().reachable(uri);
        byte[] picture = p == null ? null : p.avatar;
        String newEtag = etagOf(picture);
        ImsEngine engine = ImsEngine.get();
        if (picture == null) {
            engine.callback("avatar", "onAvatarDownloadFailed", uri, 404);
            return null;
        }
        if (newEtag.equals(etag)) {
            return nativeFromCache(uri, etag);
        }
        File f = cacheFile(uri);
        try {
            if (f != null) {
                f.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(picture);
                }
                engine.callback("avatar", "onAvatarDownloaded", uri, f.getPath(), newEtag);
            }
        } catch (IOException e) {
            engine.callback("avatar", "onAvatarDownloadFailed", uri, 500);
        }
        return picture;
    }

    @Implementation
    protected byte[] nativeReadThroughFruitizer(String uri, String etag) {
        return nativeDownload(uri, etag);
    }

    @Implementation
    protected byte[] nativeFromCache(String uri, String etag) {
        File f = cacheFile(uri);
        try {
            return f != null && f.exists() ? java.nio.file.Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected void nativeSetMyAvatarUrl(String avatarUrl, String postData, boolean defaultAvatar) {
        ImsEngine.network().local.avatarUrl = defaultAvatar ? null : avatarUrl;
    }

    @Implementation
    protected void nativeUploadPhoto(byte[] photoData) {
        ImsEngine.network().local.avatar = photoData;
        File f = cacheFile(ImsEngine.network().local.uri());
        if (f != null && photoData != null) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(photoData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Implementation
    protected void nativeRemoveAvatar() {
        ImsEngine.network().local.avatar = null;
        File f = cacheFile(ImsEngine.network().local.uri());
        if (f != null) {
            f.delete();
        }
    }
}
