package oblafen;

import oblafen.utils.ClientVersion;

/**
 * Client contract covering sign-in, provisioning, configuration and fault handling. Events go to
 * OblafenClientListener.
 */
public interface OblafenClient
{
    void terminate();
    void addConnectionStateListener(OblafenClientListener listener);

    void setDisplayName(String displayName);
    String getDisplayName();

    void setUserIdentity(String uri, String displayName, String idToken);
    
    String getLocalIp();

    /**
     * Both sign-in and sign-out can fail with OblafenException, which callers must handle.
     */
    void signIn() throws OblafenException;
    void signOut() throws OblafenException;
    
    String getLocalUserUri();
    String[]   getLocalUserUris();

    /**
     * Looks up a session by service name and may throw OblafenException.
     */
    OblafenSession getService(String service) throws OblafenException;

    boolean isProvisioned();
    void provisioning();
    void reProvisioning();

    void       clearProvisioningData();

    void       refreshRegistration();

    void       notifyConnectionChanged(int networkHint);

    // config

    String getConfig( String name );
    /**
     * Configuration is kept as plain name/value strings.
     */
    void setConfig( String name, String val );

    String getConnectionFeatureTag();

    boolean isCoolVoiceEnabled();

    void onUserAction(int eventId);

    // configuration helpers

    String formatUriFromPhoneNumber(String phoneNumber);

    String formatToLocalPhoneNumber(String phoneNumber);
    
    String getCoolVoiceDialString(String dialString);

    // debugging

    void startPcapTrace();

    void stopPcapTrace();

    // OMA

    String getOmaAcsConfig(String path, String nodeAttrValue);

    void fireOmaReconfigured();

    // connection state

    int getConnectionState();

    boolean isSignInTimingOut();

    // faults

    void rejectEndUserMessage(String id);
    void acceptEndUserMessage(String id, String path);
    void responseEndUserConfirmation(String id, int result, String msg);

    void resumeSignin(int mode);
    void resumeSigninWithoutWifi(int mode);

    // WIFI

    boolean isWiFiCallingEnabled();
    void setWiFiCallingEnabled(boolean wifiCallingEnabled);
    
    // release info
    
    ClientVersion getClientVersion();
}
