package oblafen.presence;

/**
 * The contact management listener under the name its users implement.
 */
public interface ContactManagementListener extends PresenceListener
{
}
