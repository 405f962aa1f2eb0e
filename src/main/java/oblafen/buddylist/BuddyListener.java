package oblafen.buddylist;

/**
 * The buddy list listener under the name the listener manager implements.
 */
public interface BuddyListener extends BuddyListListener
{
}
