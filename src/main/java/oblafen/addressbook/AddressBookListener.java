package oblafen.addressbook;

import oblafen.presence.PresenceListener;

/**
 * The contact management listener under the name its users implement.
 */
public interface AddressBookListener extends PresenceListener
{
}
