package com.oblafen.service.exception;

/**
 * The licensing server reports this version of the service as not valid.
 */
public class VersionException extends Exception {

    private final int code;

    public VersionException(int code, String message) {
        super(message);
        this.code = code;
    }
}
