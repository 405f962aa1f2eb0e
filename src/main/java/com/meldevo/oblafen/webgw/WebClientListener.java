/*
 * Implements the callbacks of h by handing each one to the WebGatewayServiceImpl it was built
 * with. A connect sets the service connected, text payloads go to its command parser, and both a
 * disconnect and an error lead to onDisconnected. Binary payloads are dropped.
 */
package com.meldevo.oblafen.webgw;

import com.b.a.h;
import com.meldevo.utils.Log;

class WebClientListener implements h {
    final WebGatewayServiceImpl service;

    WebClientListener(WebGatewayServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onConnect() {
        // Failures while handling the connect are printed, not rethrown, so they never reach the
        // caller of this callback.
        try {
            Log.log("WebGatewayServiceImpl: listener: onOpen");
            service.onConnected();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onMessage(String payload) {
        service.onHandleTextMessage(payload);
    }

    @Override
    public void onMessage(byte[] data)
    {

    }

    @Override
    public void onDisconnect(int code, String reason) {
        Log.log("WebGatewayServiceImpl: onDisconnect: code=",code,", reason=",reason);
        service.onDisconnected();
    }

    @Override
    public void onError(Exception error) {
        Log.log("WebGatewayServiceImpl: listener: onClose: error=",error);
        service.onDisconnected();
    }
}
