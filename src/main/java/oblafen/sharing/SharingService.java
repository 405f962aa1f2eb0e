package oblafen.sharing;

/**
 * What a ServiceRegistrationListener is handed once sharing becomes available.
 */
public interface SharingService
{
}
