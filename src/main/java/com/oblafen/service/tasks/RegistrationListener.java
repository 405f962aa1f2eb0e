package com.oblafen.service.tasks;

/**
 * Told how a sign-in (registration) of the client ended.
 */
public interface RegistrationListener {

    void onRegistrationSucceeded();

    void onRegistrationFailed(int oblafenFaultId, String oblafenFaultInfo);
}
