// Part of the libBeamMeTo stand-in (see ImsEngine): file transfer and location sharing. A file
// sent to an online, accepting party is read and handed over in chunks (progress), and the party
// keeps its bytes; an incoming file is written where the app accepts it.
package com.meldevo.standin.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Transfers {

    static final int QUEUED = 1;
    static final int PENDING = 2;
    static final int ACTIVE = 3;
    static final int SUCCESSFUL = 4;
    static final int FAILED = 5;
    static final int FORBIDDEN = 6;

    /** Bytes handed over per progress step. */
    static final int CHUNK = 64 * 1024;

    static final class Transfer {
        String id;
        String remote;
        String remoteName;
        String path;
        String name;
        String mimeType;
        byte[] content;
        long size;
        long done;
        boolean outgoing;
        boolean imageShare;
        byte[] thumb;
        String contributionId;
        volatile int state;
        int error = -1;
    }

    static final Map<String, Transfer> transfers = new ConcurrentHashMap<String, Transfer>();

    private Transfers() {
    }

    static void reset() {
        transfers.clear();
    }

    static String send(ImsEngine engine, String path, String remote, boolean imageShare, byte[] thumb, String contributionId) {
        Transfer t = new Transfer();
        t.id = engine.newId("ft");
        t.remote = remote;
        Network.Party party = engine.network.find(remote);
        t.remoteName = party == null ? null : party.displayName;
        t.path = path;
        t.name = new File(path).getName();
        t.mimeType = mimeOf(t.name);
        t.size = new File(path).length();
        t.outgoing = true;
        t.imageShare = imageShare;
        t.thumb = thumb;
        t.contributionId = contributionId;
        t.state = QUEUED;
        transfers.put(t.id, t);
        engine.post(() -> run(engine, t));
        return t.id;
    }

    private static void run(ImsEngine engine, Transfer t) {
        Network.Party p = engine.network.reachable(t.remote);
        if (p == null || !p.accepts) {
            fail(engine, t, p == null ? 404 : 603);
            return;
        }
        try {
            byte[] bytes = Files.readAllBytes(new File(t.path).toPath());
            t.size = bytes.length;
            t.state = ACTIVE;
            callback(engine, "onFileTransferStateChange", t);
            for (t.done = 0; t.done < bytes.length && t.state == ACTIVE; ) {
                t.done = Math.min(bytes.length, t.done + CHUNK);
                callback(engine, "onFileTransferProgress", t);
            }
            if (t.state != ACTIVE) {
                return; // cancelled
            }
            p.files.put(t.name, bytes);
            t.state = SUCCESSFUL;
            callback(engine, "onFileTransferStateChange", t);
        } catch (IOException e) {
            fail(engine, t, 500);
        }
    }

    private static void fail(ImsEngine engine, Transfer t, int error) {
        t.state = FAILED;
        t.error = error;
        Object service = engine.peer("ft2");
        if (service != null) {
            ImsEngine.invoke(service, "onFileTransferFailed", info(t), error);
        }
    }

    private static void callback(ImsEngine engine, String method, Transfer t) {
        Object service = engine.peer("ft2");
        if (service != null) {
            ImsEngine.invoke(service, method, info(t));
        }
    }

    /** The app's FileTransferInfo for the transfer as it stands. */
    static Object info(Transfer t) {
        if (t == null) {
            return null;
        }
        Object info = ImsEngine.create("oblafen.ft2.FileTransferInfo");
        ImsEngine.setField(info, "ftId", t.id);
        ImsEngine.setField(info, "state", t.state);
        ImsEngine.setField(info, "remoteUri", t.remote);
        ImsEngine.setField(info, "remoteDisplayName", t.remoteName);
        ImsEngine.setField(info, "filepath", t.path);
        ImsEngine.setField(info, "filename", t.name);
        ImsEngine.setField(info, "mimeType", t.mimeType);
        ImsEngine.setField(info, "fileSize", t.size);
        ImsEngine.setField(info, "transferredSize", t.done);
        ImsEngine.setField(info, "isOutgoing", t.outgoing);
        ImsEngine.setField(info, "errorCode", t.error);
        ImsEngine.setField(info, "isImageShare", t.imageShare);
        ImsEngine.setField(info, "thumb", t.thumb);
        ImsEngine.setField(info, "contributionId", t.contributionId);
        ImsEngine.setField(info, "isGroupChat", t.contributionId != null);
        ImsEngine.setField(info, "IMDN", t.id);
        return info;
    }

    static boolean accept(ImsEngine engine, String ftId, String path) {
        Transfer t = transfers.get(ftId);
        if (t == null || t.outgoing || t.state != PENDING) {
            return false;
        }
        String target = path;
        if (target == null) {
            String folder = ShadowOblafenClientImpl.incomingFilesFolder();
            target = new File(folder == null ? System.getProperty("java.io.tmpdir") : folder, t.name).getPath();
        }
        t.path = target;
        t.state = ACTIVE;
        engine.post(() -> {
            try {
                File f = new File(t.path);
                if (f.getParentFile() != null) {
                    f.getParentFile().mkdirs();
                }
                try (FileOutputStream out = new FileOutputStream(f)) {
                    for (t.done = 0; t.done < t.content.length; ) {
                        int n = (int) Math.min(CHUNK, t.content.length - t.done);
                        out.write(t.content, (int) t.done, n);
                        t.done += n;
                        callback(engine, "onFileTransferProgress", t);
                    }
                }
                t.state = SUCCESSFUL;
                callback(engine, "onFileTransferStateChange", t);
            } catch (IOException e) {
                fail(engine, t, 500);
            }
        });
        return true;
    }

    static boolean end(ImsEngine engine, String ftId, int state) {
        Transfer t = transfers.get(ftId);
        if (t == null || t.state == SUCCESSFUL || t.state == FAILED || t.state == FORBIDDEN) {
            return false;
        }
        t.state = state;
        engine.post(() -> callback(engine, "onFileTransferStateChange", t));
        return true;
    }

    static String[] ongoing() {
        List<String> ids = new ArrayList<String>();
        for (Transfer t : transfers.values()) {
            if (t.state != SUCCESSFUL && t.state != FAILED && t.state != FORBIDDEN) {
                ids.add(t.id);
            }
        }
        return ids.toArray(new String[0]);
    }

    static String incoming(ImsEngine engine, Network.Party from, String fileName, byte[] content) {
        Transfer t = new Transfer();
        t.id = engine.newId("ft");
        t.remote = from.uri;
        t.remoteName = from.displayName;
        t.name = fileName;
        t.mimeType = mimeOf(fileName);
        t.content = content;
        t.size = content.length;
        t.state = PENDING;
        transfers.put(t.id, t);
        engine.post(() -> callback(engine, "onIncomingFileTransfer", t));
        return t.id;
    }

    /** A chat message too large for a pager message, sent as a file; returns its id. */
    static String sendLargeMessage(ImsEngine engine, String remote, String file) {
        String id = engine.newId("large");
        engine.post(() -> {
            Object chat = engine.peer("chat");
            Network.Party p = engine.network.reachable(remote);
            if (chat == null) {
                return;
            }
            ImsEngine.invoke(chat, "onLargeModeStart", remote, file, id, mimeOf(file), false);
            if (p == null) {
                ImsEngine.invoke(chat, "onLargeModeFailed", remote, file, id, 404, false);
                return;
            }
            try {
                p.files.put(new File(file).getName(), Files.readAllBytes(new File(file).toPath()));
                ImsEngine.invoke(chat, "onLargeModeProgress", remote, file, id, 100, false);
            } catch (IOException e) {
                ImsEngine.invoke(chat, "onLargeModeFailed", remote, file, id, 500, false);
            }
        });
        return id;
    }

    // ----------------------------------------------------------------- locations

    static String shareLocation(ImsEngine engine, String remote, String name, double lat, double lng) {
        String id = engine.newId("loc");
        engine.post(() -> {
            Network.Party p = engine.network.reachable(remote);
            Object ft = engine.peer("ft2");
            if (p != null) {
                p.locations.add(lat + "," + lng + (name == null ? "" : " " + name));
            }
            if (ft != null) {
                ImsEngine.invoke(ft, p != null ? "onLocationShareSuccessful" : "onLocationShareFailed", remote, id);
            }
        });
        return id;
    }

    static String incomingLocation(ImsEngine engine, Network.Party from, double lat, double lng, String place) {
        String id = engine.newId("loc");
        engine.post(() -> {
            Object ft = engine.peer("ft2");
            if (ft == null) {
                return;
            }
            Object info = ImsEngine.create("oblafen.ft2.LocationShareInfo");
            ImsEngine.setField(info, "shareId", id);
            ImsEngine.setField(info, "remoteUri", from.uri);
            ImsEngine.setField(info, "remoteDisplayName", from.displayName);
            ImsEngine.setField(info, "place", place);
            ImsEngine.setField(info, "latitude", lat);
            ImsEngine.setField(info, "longitude", lng);
            ImsEngine.setField(info, "accuracy", 100d);
            ImsEngine.invoke(ft, "onLocationPushComplete", info);
        });
        return id;
    }

    static String mimeOf(String name) {
        String n = name == null ? "" : name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        if (n.endsWith(".txt")) return "text/plain";
        if (n.endsWith(".vcf")) return "text/vcard";
        return "application/octet-stream";
    }
}
