package oblafen.presence;

/**
 * Events of the contact management (presence) service.
 */
public interface PresenceListener
{
    /**
     * The avatar of uri was updated.
     */
    void onAvatarUpdated(String uri);

    /**
     * The address book should be synchronised with the contact list.
     */
    void onPerformAddressBookSync();

    /**
     * The state of the contact polling changed.
     */
    void onPollingContactsStatusChanged(int state);
}
