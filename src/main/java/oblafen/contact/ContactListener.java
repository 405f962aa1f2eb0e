package oblafen.contact;

import oblafen.presence.PresenceListener;

/**
 * The contact management listener under the name its users implement.
 */
public interface ContactListener extends PresenceListener
{
}
