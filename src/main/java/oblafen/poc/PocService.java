package oblafen.poc;

import oblafen.OblafenSession;

/**
 * Push to talk. Invitations go to the PocListener.
 */
public interface PocService extends OblafenSession
{
    void setPocServiceListener(PocListener listener);
}
