/*
 * Simulates one file transfer on a background thread: after a two-second delay it moves to state
 * 1, reports progress in about ten steps, and then ends in state 2. A history entry is written at
 * construction with the session id as its content and an extra flag set. When the state reaches 2,
 * fireStateChanged rewrites that entry to the file path and removes the session from its service.
 * Listener callbacks from the life cycle arrive on the transfer thread.
 */
package com.meldevo.oblafen.stub;

import java.io.File;

import com.meldevo.utils.SafeRunnable;
import oblafen.history.HistoryEntry;
import oblafen.filetransfer.FileTransferListener;
import oblafen.filetransfer.FileTransferSession;

public class FileTransferSessionStub implements FileTransferSession {

    private final FileTransferServiceStub serviceStub;
    private final String remoteUri;
    private final String sessionId;
    private final boolean isIncoming;
    private final HistoryEntry historyEntry;
    private String filepath;
    /*packaged private*/ int state = 0;
    /*packaged private*/ long transferred;
    /*packaged private*/ final long total;
    private FileTransferListener listener;

    FileTransferSessionStub(FileTransferServiceStub serviceStub, HistoryServiceStub historyService,
            String filepath, String remoteUri, String sessionId, boolean isIncoming) {
        this.serviceStub = serviceStub;
        this.filepath = filepath;
        // File.length() returns 0 for a missing file, and a total of 0 makes isSuccessful report
        // false.
        this.total = new File(filepath).length();
        this.remoteUri = remoteUri;
        this.sessionId = sessionId;
        this.isIncoming = isIncoming;
        // The entry is added to history before the transfer starts, so it appears at once and
        // points to the session id until completion.
        historyEntry = HistoryServiceStub.getNewHistoryEntry();
        historyEntry.type = HistoryEntry.TYPE_FILE_TRANSFER;
        historyEntry.remoteUri = remoteUri;
        historyEntry.isRead = true;
        historyEntry.isOutgoing = true;
        historyEntry.addExtraFlags(8);
        // getId() works here because sessionId was assigned above.
        historyEntry.content = getId();
        historyService.addEntry(historyEntry);
    }

    void startLifeCycle() {
        new Thread(new SafeRunnable() {
            // A failed sleep is printed and the simulation carries on without waiting.
            private void sleep(int ms) {
                try {
                    Thread.sleep(ms);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void doRun() {
                sleep(2000);
                state = 1;
                fireStateChanged();
                // at least one byte per step so that files under ten bytes also finish
                long step = Math.max(1, total / 10);
                // With total 95 the step is 9, so progress reads 9, 18, ... 90 and then clamps to
                // 95 on the eleventh pass. With total 0 a single progress event of 0 of 0 is sent
                // and the loop exits.
                do {
                    transferred += step;
                    // Clamping makes the last report equal total, which both the loop condition
                    // and isSuccessful compare against.
                    if (transferred > total) {
                        transferred = total;
                    }
                    fireTransferProgress();
                    sleep(500);
                }
                while (transferred < total);
                state = 2;
                // Termination is reported before the state change, and the history entry is
                // updated only in the state change that follows.
                fireTerminated(true);
                fireStateChanged();
            }
        }).start();
    }

    public void accept() {
        // Only an incoming session may be accepted, and for it the call has no further effect.
        if (!isIncoming) {
            throw new IllegalStateException("accept() cannot be invoked on an outgoing session");
        }
    }

    public void setDestinationFile(String filepath) {
        this.filepath = filepath;
    }

    public String getFilename() {
        return new File(filepath).getName();
    }

    public String getFilepath() {
        return filepath;
    }

    public long getFilesize() {
        return total;
    }

    public boolean isImageShare() {
        return false;
    }

    public String getId() {
        return sessionId;
    }

    public String getRemoteDisplayName() {
        return null;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public int getState() {
        return state;
    }

    public long getTransferredSize() {
        return transferred;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public boolean isSuccessful() {
        // A zero-length file never counts as successful, even though its life cycle ends normally.
        return total == 0 ? false : transferred == total;
    }

    public void leave() {
        // Leaving goes through the same state-2 handling: the history entry is finalized and the
        // session leaves the service cache.
        state = 2;
        fireStateChanged();
    }

    public void reject() {
        leave();
    }

    public void setFileTransferListener(FileTransferListener listener) {
        this.listener = listener;
    }

    final void fireStateChanged() {
        if (listener != null) {
            listener.onFileTransferStateChanged(state);
        }
        if (state == 2) {
            // Clearing the flags and switching content from the session id to the file path marks
            // the history entry as finished.
            historyEntry.extraFlags = 0;
            historyEntry.content = getFilepath();
            serviceStub.cleanSession(this);
        }
    }

    final void fireTransferProgress() {
        if (listener != null) {
            listener.onFileTransferProgress(transferred, total);
        }
    }

    final void fireTerminated(boolean success) {
        if (listener != null) {
            listener.onFileTransferTerminated(success, -1, null);
        }
    }
}
