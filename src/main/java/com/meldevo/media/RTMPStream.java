package com.meldevo.media;

/**
 * The stream a connection plays or publishes; closing it ends that stream, not the connection.
 */
class RTMPStream {
    final RTMPConnection connection;
    private boolean open = true;

    RTMPStream(RTMPConnection connection) {
        this.connection = connection;
    }

    boolean isOpen() {
        return open;
    }

    void close() {
        open = false;
    }
}
