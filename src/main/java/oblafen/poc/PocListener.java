package oblafen.poc;

/**
 * Events of the push-to-talk service.
 */
public interface PocListener
{
    void onPocSessionInvitation(PocSession session);
}
