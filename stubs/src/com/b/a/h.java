// Stand-in for the listener interface of the obfuscated outside WebSocket client library
// (com.b.a), written from its one caller (WebClientListener): only the callbacks it implements.
package com.b.a;

public interface h {

    void onConnect();

    void onMessage(String payload);

    void onMessage(byte[] data);

    void onDisconnect(int code, String reason);

    void onError(Exception error);
}
