package oblafen.v;

import oblafen.OblafenSession;

/**
 * The web gateway service: connects this client to a web gateway instance so a browser can use
 * it. State changes go to ServiceStateListener.
 */
public interface ServiceListener extends OblafenSession
{
    /**
     * Connects to the gateway instance; false when the connection could not be started.
     */
    boolean connect(String instance);

    void disconnect();

    int getConnectionState();

    void addListener(ServiceStateListener listener);

    void removeListener(ServiceStateListener listener);
}
