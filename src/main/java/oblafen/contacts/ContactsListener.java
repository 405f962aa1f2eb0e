package oblafen.contacts;

import oblafen.presence.PresenceListener;

/**
 * The contact management listener under the name its users implement.
 */
public interface ContactsListener extends PresenceListener
{
}
