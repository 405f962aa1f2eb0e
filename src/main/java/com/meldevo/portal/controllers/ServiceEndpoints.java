package com.meldevo.portal.controllers;

// relative paths of the portal's reporting endpoints
public interface ServiceEndpoints
{
    /**
     * Paths are relative to the portal's base address; each method names one report kind.
     */
    String getDebugPath();
    String getStatPath();
    String getCrashPath();
    String getClientInfoPath();
}
