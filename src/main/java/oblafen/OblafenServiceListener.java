package oblafen;

/**
 * Callbacks passed to OblafenService2.bindToService. On connect, the listener receives the service
 * instance.
 */
public interface OblafenServiceListener 
{
    /**
     * Called when the SDK service is connected.
     */
    void onOblafenImsSDKConnected(OblafenService2 service);
    
    /**
     * Called when the SDK service is disconnected.
     */
    void onOblafenImsSDKDisconnected();
    
    void onOblafenServiceFailure(int category, int code, String info);
    
    void onOblafenShutdown();
    
    void onOblafenServiceStateChanged(int state);
}
