// Stand-in for the WebSocket client class of the obfuscated outside library (com.b.a), written
// from its one caller (WebGatewayServiceImpl): d(uri, listener, headers) builds the client,
// c() connects on a background thread, b() tells whether it is connected, a(text) sends a text
// frame and d() closes. It speaks plain RFC 6455 over ws:// (TCP): handshake, masked text
// frames out, text/binary/close/ping frames in. No TLS, no extensions, no fragmented messages.
package com.b.a;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

public class d {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final URI uri;
    private final h listener;
    private final List headers;
    private final SecureRandom random = new SecureRandom();

    private Socket socket;
    private OutputStream out;
    private volatile boolean connected;
    private volatile boolean closing;

    public d(URI uri, h listener, List extraHeaders) {
        this.uri = uri;
        this.listener = listener;
        this.headers = extraHeaders;
    }

    /**
     * Whether the handshake is done and the connection is still open.
     */
    public boolean b() {
        return connected;
    }

    /**
     * Connects on a background thread; the listener hears onConnect, then each message.
     */
    public void c() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, "WebSocketClient");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Sends a close frame and closes the socket. The listener hears onDisconnect.
     */
    public void d() {
        closing = true;
        try {
            if (connected) {
                sendFrame(0x8, new byte[0]);
            }
        } catch (IOException e) {
            // the socket is closed below anyway
        }
        closeSocket();
    }

    /**
     * Sends a text message.
     */
    public void a(String text) {
        try {
            sendFrame(0x1, text.getBytes("UTF-8"));
        } catch (IOException e) {
            listener.onError(e);
        }
    }

    private void runConnection() {
        try {
            int port = uri.getPort() > 0 ? uri.getPort() : 80;
            socket = new Socket(uri.getHost(), port);
            out = socket.getOutputStream();
            InputStream in = socket.getInputStream();

            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            String key = Base64.encodeToString(nonce, Base64.NO_WRAP);
            String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();

            StringBuilder req = new StringBuilder();
            req.append("GET ").append(path).append(" HTTP/1.1\r\n");
            req.append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n");
            req.append("Upgrade: websocket\r\nConnection: Upgrade\r\n");
            req.append("Sec-WebSocket-Key: ").append(key).append("\r\n");
            req.append("Sec-WebSocket-Version: 13\r\n");
            if (headers != null) {
                for (Object header : headers) {
                    req.append(header.toString()).append("\r\n");
                }
            }
            req.append("\r\n");
            out.write(req.toString().getBytes("UTF-8"));
            out.flush();

            String status = readLine(in);
            if (status == null || !status.contains(" 101")) {
                throw new IOException("WebSocket handshake refused: " + status);
            }
            String accept = null;
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                    accept = line.substring(colon + 1).trim();
                }
            }
            if (!expectedAccept(key).equals(accept)) {
                throw new IOException("WebSocket handshake: bad accept key");
            }

            connected = true;
            listener.onConnect();
            readFrames(in);
        } catch (Exception e) {
            if (!closing) {
                listener.onError(e);
                closeSocket();
                return;
            }
        }
        closeSocket();
    }

    private void readFrames(InputStream in) throws IOException {
        while (true) {
            int b0 = in.read();
            if (b0 < 0) break;
            int b1 = in.read();
            if (b1 < 0) break;
            int opcode = b0 & 0x0F;
            long len = b1 & 0x7F;
            if (len == 126) {
                len = (in.read() << 8) | in.read();
            } else if (len == 127) {
                len = 0;
                for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
            }
            byte[] mask = null;
            if ((b1 & 0x80) != 0) {
                mask = new byte[4];
                readFully(in, mask);
            }
            byte[] payload = new byte[(int) len];
            readFully(in, payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            }
            if (opcode == 0x1) {
                listener.onMessage(new String(payload, "UTF-8"));
            } else if (opcode == 0x2) {
                listener.onMessage(payload);
            } else if (opcode == 0x9) {
                sendFrame(0xA, payload);
            } else if (opcode == 0x8) {
                int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1000;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, "UTF-8") : "";
                if (!closing) {
                    closing = true;
                    sendFrame(0x8, new byte[0]);
                }
                notifyDisconnect(code, reason);
                return;
            }
        }
        notifyDisconnect(1006, "connection lost");
    }

    private synchronized void sendFrame(int opcode, byte[] payload) throws IOException {
        if (out == null) throw new IOException("not connected");
        ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 14);
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(0x80 | payload.length);
        } else if (payload.length < 65536) {
            frame.write(0x80 | 126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xFF);
        } else {
            frame.write(0x80 | 127);
            for (int i = 7; i >= 0; i--) frame.write((int) (((long) payload.length >> (8 * i)) & 0xFF));
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        frame.write(mask);
        for (int i = 0; i < payload.length; i++) frame.write(payload[i] ^ mask[i % 4]);
        out.write(frame.toByteArray());
        out.flush();
    }

    private void notifyDisconnect(int code, String reason) {
        boolean was = connected;
        connected = false;
        if (was) listener.onDisconnect(code, reason);
    }

    private void closeSocket() {
        boolean was = connected;
        connected = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
        if (was) listener.onDisconnect(1000, "closed");
    }

    private static String expectedAccept(String key) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        return Base64.encodeToString(sha1.digest((key + GUID).getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') break;
            if (c != '\r') sb.append((char) c);
        }
        return c < 0 && sb.length() == 0 ? null : sb.toString();
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) throw new IOException("end of stream");
            off += n;
        }
    }
}
