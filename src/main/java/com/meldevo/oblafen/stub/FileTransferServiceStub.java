/*
 * Starts simulated outgoing file transfers and tracks them until they end. sendFile creates a
 * FileTransferSessionStub with a new id, caches it under that id and starts its background life
 * cycle. When the session reaches state 2 it calls cleanSession, which drops it from the cache.
 * The history service is fetched from the client at construction, so it must be registered before
 * this service.
 */
package com.meldevo.oblafen.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oblafen.filetransfer.FileTransferService;
import oblafen.filetransfer.FileTransferSession;
import oblafen.filetransfer.IncomingFileTransferListener;

public class FileTransferServiceStub implements FileTransferService {

    /**
     * Static, so ids keep counting across every instance of the service: "0", "1", "2" and so on.
     */
    private static int sessionCount = 0;
    private final ArrayList listeners = new ArrayList(3);
    private final HashMap sessionCache = new HashMap();
    private final HistoryServiceStub historyService;

    FileTransferServiceStub(OblafenClientStub oblafenClient) {
        historyService = (HistoryServiceStub) oblafenClient.getService("history");
    }

    public void addListener(IncomingFileTransferListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public FileTransferSession getFileTransferSession(String id) {
        return (FileTransferSession) sessionCache.get(id);
    }

    public synchronized FileTransferSession[] getOngoingFileTransferSessions() {
        ArrayList sessions = new ArrayList(sessionCache.size());
        Iterator iter = sessionCache.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            sessions.add(entry.getValue());
        }
        // Copied under the lock, so the array is a snapshot that later completions do not change.
        return (FileTransferSession[]) sessions.toArray(new FileTransferSession[sessions.size()]);
    }

    public void removeListener(IncomingFileTransferListener listener) {
        listeners.remove(listener);
    }

    public synchronized FileTransferSession sendFile(String identity, String filepath, boolean isImage) {
        String sessionId = String.valueOf(sessionCount++);
        boolean incoming = false;
        FileTransferSessionStub fileTransferSession = new FileTransferSessionStub(this, historyService, filepath,
                identity, sessionId, incoming);
        // Cached before the life cycle starts, so the session can be found by id as soon as
        // sendFile returns and is still present when its own cleanup runs.
        sessionCache.put(sessionId, fileTransferSession);
        fileTransferSession.startLifeCycle();
        return fileTransferSession;
    }

    synchronized void cleanSession(FileTransferSessionStub fileTransferSession) {
        sessionCache.remove(fileTransferSession.getId());
    }

    public String getName() {
        return "filetransfer";
    }

    public int getState() {
        return 4;
    }

    public void terminate() {
        // Drops all cached sessions and listeners; a session that finishes later calls
        // cleanSession on the emptied cache.
        sessionCache.clear();
        listeners.clear();
    }

}
