package com.meldevo.service.mms;

/**
 * The carrier access point MMS goes through: its name, the MMS centre's URL, the MMS proxy and
 * port (when the carrier has one), and whether a route to the MMS host must be requested on
 * mobile data.
 */
public class ApnSettings {
    public String apnName;
    public String mmsCenterUrl;
    public String mmsProxy;
    public String mmsPort;
    public boolean enabled;

    @Override
    public String toString() {
        return "ApnSettings[" + apnName + ", " + mmsCenterUrl + ", proxy=" + mmsProxy + ":" + mmsPort + "]";
    }
}
