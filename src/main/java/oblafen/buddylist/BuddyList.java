package oblafen.buddylist;

/**
 * A named list of buddies.
 */
public interface BuddyList
{
    Buddy[] getBuddies();

    /**
     * The buddy with this uri, or null.
     */
    Buddy getBuddy(String uri);

    int size();
}
