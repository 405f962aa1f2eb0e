/*
 * Supplies the older reporting paths; the client-info path is an empty string.
 */
package com.meldevo.portal.controllers;

class LegacyEndpoints implements ServiceEndpoints
{
    public String getDebugPath() { return "postdebug.php"; }
    public String getStatPath() { return "reportstatssender.php"; }
    public String getCrashPath() { return "reportsender.php"; }
    public String getClientInfoPath() { return ""; }
}
