/*
 * Implements the ILogService calls that the Binder stub decodes by delegating each one to the
 * OblafenService passed in. No state is kept beyond that service reference.
 */
package com.oblafen.service.logger;

import com.oblafen.service.OblafenService;

import java.io.IOException;

/**
 * Binder-facing wrapper that forwards every call to the owning OblafenService.
 */
public class OblafenLogService extends LogServiceStub {

    private final OblafenService service;

    public OblafenLogService(OblafenService service) {
        this.service = service;
    }

    @Override
    public String getLogFilePath() {
        return service.getLogFilePath();
    }

    @Override
    public boolean isLogCapturing() {
        return service.isLogCapturing();
    }

    @Override
    public void startLogCapture() {
        // An IOException from starting capture is printed and dropped, so the remote caller sees a
        // normal return; isLogCapturing shows whether capture actually started.
        try {
            service.startLogCapture();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopLogCapture() {
        service.stopLogCapture();
    }
}
