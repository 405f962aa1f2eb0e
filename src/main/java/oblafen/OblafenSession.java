package oblafen;

/**
 * Handle returned by OblafenClient.getService, ended by terminate().
 */
public interface OblafenSession
{
    int getState();

    void terminate();
}
