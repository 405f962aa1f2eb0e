package com.oblafen.service;

/**
 * Told by OblafenApiController when the service moves to another step (state 1 startup, 2
 * provisioning, 3 sign-in, 4 registered) and when a step fails.
 */
public interface OblafenServiceListener {

    void onOblafenServiceFailure(int category, int code, String info);

    void onOblafenServiceStateChanged(int state);
}
