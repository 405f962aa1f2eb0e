package oblafen.presence2;

import oblafen.OblafenSession;

public interface PresenceService extends OblafenSession {


    /**
     * Results come back asynchronously through PresenceListener, not as return values.
     */
    public void subscribe(String targetUri);

    /**
     * Attach a PresenceListener to listen the presence events.
     *
     * @param listener PresenceListener implementation
     */
    public void addEventsListener(PresenceListener listener);

}
