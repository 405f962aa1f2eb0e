package com.oblafen.service;

/**
 * Another RCS client found enabled on the device, as RcsPreferences.discoverEnabledRcsClient
 * reports it.
 */
public class DiscoveredClient {

    /** The application label of the client. */
    public String label;

    public String packageName;

    public boolean enabled;

    /** Intent action of the client's settings screen, from its meta-data; may be null. */
    public String settingsAction;
}
