package oblafen.v;

/**
 * Told when the connection state of the web gateway service changes.
 */
public interface ServiceStateListener
{
    void onConnectionStateChanged(int state);
}
