package oblafen;

/**
 * Callbacks for OblafenClient events. Listeners are registered through
 * OblafenClient.addConnectionStateListener.
 */
public interface OblafenClientListener
{
    void onSignedIn();
    void onSignedOut();
    void onConnectionLost();
    void onReconnected();

    /**
     * The client lost its connection and is trying to get it back; onReconnected or
     * onConnectionLost follows. Listeners that show no progress ignore it.
     */
    default void onReconnecting()
    {
    }

    void onStateChanged(int state);
    void onEnabledChanged(boolean enabled);

    void onMessageReceived(EndUserMessage msg);
    void onConfirmationRequest(EndUserConfirmation msg);
    void onFailure(int type, String msg);
    void onFailureDetails(int type, String errorCode, String details);

    /**
     * The client's provisioning succeeded. Listeners that keep no provisioning state ignore it.
     */
    default void onProvisioningSucceeded()
    {
    }
    
    void onUserAction(int actionId);

    void onMessage(String event);
}
