package com.oblafen.service.tasks;

import oblafen.config.NetworkConfig;

/**
 * Told how the startup sequence of the service ended.
 */
public interface StartupListener {

    /** The network configuration the startup chose for this device. */
    void setDeviceConfig(NetworkConfig deviceConfig);

    void onStartupSequenceSucceeded();

    void onStartupSequenceFailed(int oblafenFaultId, String oblafenFaultInfo);
}
