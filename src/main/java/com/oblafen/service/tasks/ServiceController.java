package com.oblafen.service.tasks;

/**
 * Drives the service through its steps; the provisioning task reports to it.
 */
public interface ServiceController {

    boolean triggerRegistration();

    boolean triggerUnregistration();

    void onProvisioningSucceeded();

    void onProvisioningFailed2(int oblafenFaultId, String oblafenFaultInfo);
}
