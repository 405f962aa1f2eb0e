/*
 * Plain data holder for one call session row in the picker.
 */
package com.meldevo.beam;

class CallSessionItem {

    public int state;
    public String sessionId;
    public String remoteUri;
    public String displayName;


}
