// Stand-in for libBeamMeTo's file transfer and location sharing behind
// com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl's native methods (see ImsEngine and
// Transfers).
package com.meldevo.standin.engine;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl", isInAndroidSdk = false)
public class ShadowFileTransferSerializedServiceImpl {

    @RealObject
    Object real;

    @Resetter
    public static void reset() {
        Transfers.reset();
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected static void nativeAttach(Object serv, Object api) {
        ImsEngine.get().attach("ft2", serv);
    }

    @Implementation
    protected static void nativeDetach(Object object) {
        ImsEngine.get().detach("ft2", object);
    }

    @Implementation
    protected boolean nativeIsFtHttpAvailable() {
        // transfers go over MSRP in the session, not through an HTTP content server
        return false;
    }

    @Implementation
    protected String nativeAddFile(String path, String remote, int isImageShare, byte[] thumb) {
        return Transfers.send(ImsEngine.get(), path, remote, isImageShare != 0, thumb, null);
    }

    @Implementation
    protected String nativeSendFileGroup(String filepath, String uri, String location, int isImageShare, byte[] thumb) {
        return Transfers.send(ImsEngine.get(), filepath, uri, isImageShare != 0, thumb, location);
    }

    @Implementation
    protected String nativeSendGroupFile(String groupChatContribId, String filepath, byte[] thumb) {
        GroupChats.Group g = GroupChats.groups.get(groupChatContribId);
        String first = g == null || g.members.isEmpty() ? null : g.members.get(0);
        String id = null;
        if (g != null) {
            for (String m : g.members) {
                String tid = Transfers.send(ImsEngine.get(), filepath, m, false, thumb, groupChatContribId);
                if (m.equals(first)) {
                    id = tid;
                }
            }
        }
        return id;
    }

    @Implementation
    protected boolean nativeRejectTransfer(String ftId) {
        return Transfers.end(ImsEngine.get(), ftId, Transfers.FORBIDDEN);
    }

    @Implementation
    protected boolean nativeCancelTransfer(String ftId) {
        return Transfers.end(ImsEngine.get(), ftId, Transfers.FAILED);
    }

    @Implementation
    protected boolean nativeAcceptTransfer(String ftId, String path) {
        return Transfers.accept(ImsEngine.get(), ftId, path);
    }

    @Implementation
    protected String[] nativeGetCallIds() {
        return Transfers.ongoing();
    }

    @Implementation
    protected Object nativeGetTransfer(String ftId) {
        return Transfers.info(ftId == null ? null : Transfers.transfers.get(ftId));
    }

    @Implementation
    protected String nativeStateToString(int state) {
        switch (state) {
            case Transfers.QUEUED: return "QUEUED";
            case Transfers.PENDING: return "PENDING";
            case Transfers.ACTIVE: return "ACTIVE";
            case Transfers.SUCCESSFUL: return "SUCCESSFUL";
            case Transfers.FAILED: return "FAILED";
            case Transfers.FORBIDDEN: return "FORBIDDEN";
            default: return String.valueOf(state);
        }
    }

    @Implementation
    protected boolean nativeDiskSpaceCheck(String ftId, String path) {
        Transfers.Transfer t = Transfers.transfers.get(ftId);
        File dir = new File(path == null ? System.getProperty("java.io.tmpdir") : path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return t != null && dir != null && dir.getUsableSpace() > t.size;
    }

    @Implementation
    protected boolean nativeDownloadDeferred(String ftId, String remoteUri, String filePath, String deferredUri, String imdnId) {
        return Transfers.accept(ImsEngine.get(), ftId, filePath);
    }

    @Implementation
    protected Object nativeGetResumableTransfer(String ftId) {
        return null;
    }

    @Implementation
    protected boolean nativeCanResume(String ftId) {
        return false;
    }

    @Implementation
    protected Object nativeResumeFileTransfer(String ftId) {
        return null;
    }

    @Implementation
    protected void nativeRejectLocationRequest(String msgId) {
    }

    @Implementation
    protected boolean nativeAcceptLocationPull(String msgId, String name, double lat, double lng) {
        return true;
    }

    @Implementation
    protected boolean nativeAcceptLocationPush(String msgId) {
        return true;
    }

    @Implementation
    protected String nativeShareLocationToGroup(String msgId, String name, double lat, double lng, double accuracy) {
        return Transfers.shareLocation(ImsEngine.get(), null, name, lat, lng);
    }

    @Implementation
    protected String nativePushLocation(String remote, String name, double lat, double lng) {
        return Transfers.shareLocation(ImsEngine.get(), remote, name, lat, lng);
    }

    @Implementation
    protected String nativeShareLocationToChat(String remote, String name, double lat, double lng, double accuracy) {
        return Transfers.shareLocation(ImsEngine.get(), remote, name, lat, lng);
    }

    @Implementation
    protected String nativePullLocation(String remote) {
        return ImsEngine.get().newId("pull");
    }
}
