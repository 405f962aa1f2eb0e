// Stand-in for the vendor's licence server that ClientLicensing asks: that server can't be had
// here, so every request is refused. The check in ClientLicensing stays in force.
package com.meldevo.oblafen.utils;

public final class LicenseServer {

    /** Answer code of a refused request. */
    public static final int REFUSED = 403;

    private LicenseServer() {
    }

    /**
     * Asks the server whether this build may run. Always refuses.
     *
     * @return the server's answer code, never 0 (licensed)
     */
    public static int requestLicense() {
        return REFUSED;
    }
}
