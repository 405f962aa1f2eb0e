/*
 * Supplies the reporting paths as routes of one index.php script, chosen by the r query parameter,
 * and includes a client-info route.
 */
package com.meldevo.portal.controllers;

class PostEndpoints implements ServiceEndpoints
{
    public String getDebugPath() { return "index.php?r=post/debug"; }
    public String getStatPath() { return "index.php?r=post/stat"; }
    public String getCrashPath() { return "index.php?r=post/crash"; }
    public String getClientInfoPath() { return "index.php?r=post/clientinfo"; }
}
