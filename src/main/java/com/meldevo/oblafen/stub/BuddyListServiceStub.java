/*
 * Simulates a buddy list service with nine generated contacts plus a fixed local user, held in an
 * in-memory BuddyListImpl. The constructor builds the contacts and then calls subscribeToContacts,
 * which gives them presence, taglines, a location and sns masks by their position in the list.
 * addBuddy, removeBuddy and setBuddyPermissions update the list and then notify the registered
 * BuddyListListeners through a snapshot of the listener array. The avatar stub calls
 * fireOnGotPresenceFromHardstate from its own thread. Most network-facing methods do nothing or
 * return fixed values.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.oblafen.buddylist.UnknownBuddy;
import com.meldevo.oblafen.contacts.BuddyListImpl;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListService;
import oblafen.buddylist.Watcher;

public class BuddyListServiceStub implements BuddyListService {
	
	/**
	 * The constructor cycles through these names in order, while generateRandomBuddy picks one at
	 * random.
	 */
	public static final String[] NAMES_MALE = {"James", "John", "Robert", "William", "Michael", "David", "Richard", "Charles", "Joseph"};
	public static final String[] NAMES_FEMALE = {"Mary", "Patricia", "Linda", "Barbara", "Elizabeth", "Jennifer", "Maria", "Susan", "Margaret"};
	public static final String[] TAGLINES = {"Having a great day", "Relaxing at home", "Playing Tennis", "Enjoying nature", "At the office", "Camping next week end!", "First time golfing"};
	/**
	 * The constructor's loop starts at 1, so it creates BUDDY_COUNT - 1 = 9 buddies with ids 1 to
	 * 9.
	 */
	private static final int BUDDY_COUNT = 10;
	
	private int requestId;
    private final ArrayList listeners = new ArrayList(3);
    private final BuddyListImpl buddyList;
    private final BuddyListImpl snList;
    private final Buddy myself;

    /**
     * Appends the id to a fixed prefix and zero-pads it to at least three digits: 7 gives
     * "5550100007", 42 gives "5550100042", and 12345 is appended unpadded as "555010012345".
     */
    private static String getUsername(int id) {
    	StringBuilder sbUsername = new StringBuilder();
    	sbUsername.append("5550100");
        if (id < 100) {
            sbUsername.append('0');
        }
        if (id < 10) {
            sbUsername.append('0');
        }
        sbUsername.append(id);
        return sbUsername.toString();
    }
    
    /**
     * Builds a standalone buddy with a random id in 0..99999 and a random gender, name and avatar,
     * plus a random tagline only when asked. The buddy is not added to this service's list.
     */
    public static Buddy generateRandomBuddy(Random rand, boolean hasTagLine) {
    	// Random ids can repeat and can match the ids 1 to 9 used by the constructor.
    	String uri = "sip:" + getUsername(rand.nextInt(100000)) + "@domain.com";
        Buddy buddy = new Buddy(uri);
	    buddy.setUri(uri);
	    boolean isMale = rand.nextBoolean();
	    String avatar = getRandomAvatar(isMale, rand);
	    String displayName;
	    if (isMale) {
	        int nameIndex = rand.nextInt(NAMES_MALE.length);
            displayName = NAMES_MALE[nameIndex];
	    }
	    else {
	        int nameIndex = rand.nextInt(NAMES_FEMALE.length);
            displayName = NAMES_FEMALE[nameIndex];
	    }
	    if (hasTagLine) {
	        int n = rand.nextInt(TAGLINES.length);
	        buddy.tagLine = TAGLINES[n];
	    }
	    buddy.setDisplayName(displayName);
	    buddy.avatarURL = avatar;
	    
	    return buddy;
    }
    
    BuddyListServiceStub() {
        snList = new BuddyListImpl("snas");
        buddyList = new BuddyListImpl("buddies");
        buddyList.setDisplayName("Contacts");
        int nameIndexMale = 0;
        int nameIndexFemale = 0;
        // Seeding from the clock gives different avatars on each run, while the names stay the
        // same from run to run.
        Random rand = new Random(System.currentTimeMillis());
        for (int i=1;i<BUDDY_COUNT; i++) {
            String uri = "sip:" + getUsername(i) + "@domain.com";
            
            Buddy buddy = new Buddy(uri);
            buddy.setUri(uri);
            // Even ids are male and odd ids female, so ids 1 to 9 give five women and four men.
            boolean male = i%2 == 0;
            String avatar = getRandomAvatar(male, rand);
            String displayName;
			if (male) {
				int nameIndex = rand.nextInt(NAMES_MALE.length);
				// Names are taken in order and wrap by the modulo: id 2 gets James, id 4 John, id
				// 1 Mary and id 3 Patricia.
				displayName = NAMES_MALE[nameIndexMale];
				nameIndexMale++;
				nameIndexMale = nameIndexMale % NAMES_MALE.length;
			}
			else {
				int nameIndex = rand.nextInt(NAMES_FEMALE.length);
				displayName = NAMES_FEMALE[nameIndexFemale];
				nameIndexFemale++;
				nameIndexFemale = nameIndexFemale % NAMES_FEMALE.length;
			}
            buddy.setDisplayName(displayName);
            buddy.avatarURL = avatar;
            buddyList.addBuddy(buddy);
        }

        // The local user is kept outside buddyList; getBuddy falls back to it by uri.
        myself = new Buddy("sip:stub@domain.com");
        myself.setUri("sip:stub@domain.com");
        myself.setDisplayName("Albert");
        myself.avatarURL = "STUB_AVATAR_MYSELF";
        myself.snsMask = new int[] {2, 2, 1};

        try {
            // Gives the new buddies their first presence. No listener is registered yet, so the
            // change event reaches nobody, and any exception is ignored.
            subscribeToContacts(true);
        }
        catch (Exception e) {
        }
    }

	public void setMyselfInfo(String username, String loginCredential) {
        
    }

    public int getState() {
        return 4;
    }

    public void terminate() {
    }

    public BuddyList getBuddyList() {
        return buddyList;
    }

    public boolean isBuddyListAvailable() {
        return true;
    }

    public String getBuddyListFailureReason() {
        return null;
    }

	/**
	 * Permissions are stored in privacy, and listeners get onBuddyListUpdated rather than
	 * onBuddiesChanged.
	 */
	public Buddy addBuddy(final int group, final String uri, final String displayName, int permissions) {
        Buddy buddy = new Buddy(uri);
        buddy.setUri(uri);
        buddy.setDisplayName(displayName);
        buddy.privacy = permissions;
        buddyList.addBuddy(buddy);
        fireBuddyListUpdated();
        return buddy;
	}

	public void removeBuddy(Buddy buddy) {
        buddyList.removeBuddy(buddy);
        fireBuddyListUpdated();
	}

    /**
     * All three fire methods loop over a snapshot from getListeners outside the lock, so a
     * listener may add or remove listeners during its callback without disturbing the loop.
     */
    private void fireBuddyListUpdated() {
        BuddyListListener[] listeners = getListeners();
        for (int i=0;i<listeners.length; i++) {
            BuddyListListener blistener = listeners[i];
            blistener.onBuddyListUpdated();
        }
    }

    /**
     * Package-private so the avatar stub can announce an avatar change; it runs on the caller's
     * thread.
     */
    void fireOnGotPresenceFromHardstate() {
        BuddyListListener[] listeners = getListeners();
        for (int i=0;i<listeners.length; i++) {
            BuddyListListener blistener = listeners[i];
            blistener.onGotPresenceFromHardstate();
        }
    }

    private void fireBuddiesChanged(Buddy[] buddies) {
        BuddyListListener[] listeners = getListeners();
        for (int i=0;i<listeners.length; i++) {
            BuddyListListener blistener = listeners[i];
            blistener.onBuddiesChanged(buddies);
        }
    }

    private synchronized BuddyListListener[] getListeners() {
        return (BuddyListListener[])listeners.toArray(new BuddyListListener[listeners.size()]);
    }

	/**
	 * Returns a fresh buddy with only the uri set; nothing is looked up or stored.
	 */
	public Buddy getBuddyInfo(String uri) {
        Buddy buddy = new Buddy(uri);
        buddy.setUri(uri);
        return buddy;
	}

	public Buddy getMyself() {
        return myself;
	}

    /**
     * Positions follow the order of buddyList.getBuddies(). By i%5, positions 0 and 1 get presence
     * 2 (0 also gets a fixed latitude and longitude), 3 gets presence 1, and 2 and 4 get presence
     * 0. By i%4, positions 1, 2 and 3 get distinct snsMask arrays and 0 keeps its current one. For
     * example i=5 gets presence 2, a location and {2, 0, 0}. Every buddy draws a new random
     * tagline on each call.
     */
    public void subscribeToContacts(boolean sms) {
        Buddy[] buddies = buddyList.getBuddies();
        Random rand = new Random(System.currentTimeMillis());
        for (int i=0; i<buddies.length; i++) {
            Buddy buddy = buddies[i];
            buddy.tagLine = TAGLINES[rand.nextInt(TAGLINES.length)];
            if ((i%5) < 2) {
                buddy.presenceStatus = 2;
                if (i%5 == 0) {
                    buddy.geoValid = true;
                    buddy.latitude = 45.544100;
                    buddy.longitude = -73.649260;
                }
            }
            else if ((i%5) == 3) {
                buddy.presenceStatus = 1;
            }
            else {
                buddy.presenceStatus = 0;
            }
            if (i%4 == 1) {
            	buddy.snsMask = new int[]{2, 0, 0};
            }
            else if (i%4 == 2) {
            	buddy.snsMask = new int[]{0, 2, 0};
            }
            else if (i%4 == 3) {
            	buddy.snsMask = new int[]{1, 0, 1};
            }
        }
        fireBuddiesChanged(buddies);
    }

	public void subscribeExplicitly(String identity) {
	}
	
	/**
	 * The suffix is 0, 1 or 2, which AvatarServiceStub parses back into an index into StubData's
	 * avatar arrays.
	 */
	public static String getRandomAvatar(boolean male, Random rand) {
	    if (male) {
	        return "STUB_AVATAR_MALE_" + rand.nextInt(3);
	    }
	    else {
	        return "STUB_AVATAR_FEMALE_" + rand.nextInt(3);
	    }
	}

	public void setUserIdle(boolean screenOff, long idleElapsed) {
	}

    public String getName() {
		return "buddylist";
	}

	public void startHyperAvailability() {
	}
	
	public void publishMyPresence() {
	}
	
	/**
	 * Only the local user's fields change; no listener is notified.
	 */
	public void publishMyPresence(int presenceStatus, String personalMsg, int activity) {	
	    myself.presenceStatus = presenceStatus;
	    myself.tagLine = personalMsg;
	    myself.activity = activity;
	}

	public int postSNCommand(String command) {
		return 0;
	}

	public int postSNFile(String serverIdentity, String filepath) {
		return 0;
	}

	public void requestSNContactList() {
	}

	public void submitSNContactList(BuddyList buddyList) {
	}

    public BuddyList getSnasList() {
        return snList;
    }

	/**
	 * An unknown identity yields 1 instead of a stored privacy value.
	 */
	public int getBuddyPermissions(String identity) {
        Buddy buddy = buddyList.getBuddy(identity);
        return buddy == null ? 1 : buddy.privacy;
	}

	public void setBuddyPermissions(String uri, int permissions) {
        Buddy buddy = buddyList.getBuddy(uri);
        if (buddy != null) {
            buddy.privacy = permissions;
            // Only a buddy found in the list is changed and reported; an unknown uri is ignored
            // without notice.
            fireBuddiesChanged(new Buddy[]{buddy});
        }
	}

	/**
	 * Duplicate registrations are ignored, so each listener is called once per event.
	 */
	public synchronized void addBuddyListListener(BuddyListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
	}

	public synchronized void removeBuddyListListener(BuddyListListener listener) {
        listeners.remove(listener);
	}

	public String[] getBuddiesWithPermissions(int action) {
		return new String[0];
	}

	/**
	 * Looks in the list first, then matches the local user by exact uri, then, only when allowed,
	 * builds a new UnknownBuddy that is returned but not added to the list.
	 */
	public Buddy getBuddy(String uri, boolean isChat, boolean createIfDoesntExist) {
        Buddy buddy = buddyList.getBuddy(uri);
        if (buddy == null && myself.getUri().equals(uri)) {
            buddy = myself;
        }
        if (buddy == null && createIfDoesntExist) {
            buddy = new UnknownBuddy(uri);
        }
		return buddy;
	}

	public Watcher[] getWatcherList() {
        return new Watcher[0];
    }

	public void discoverServiceCaps(Uri uri) {
	}

	/**
	 * Varies capabilities by display name. Buddies named Elizabeth, John or William get a Uri with
	 * no serviceCaps set, and all others get the same caps value as getMyselfUri. Among the
	 * constructor's buddies those three names are ids 9, 4 and 8. The id must belong to a buddy in
	 * the list, because its display name is read directly.
	 */
	public Uri getCachedUri(String id) {
	    Buddy buddy = buddyList.getBuddy(id);
	    String name = buddy.getDisplayName();
	    Uri uri;
        if (name.equals("Elizabeth") || name.equals("John") || name.equals("William")) {
            uri = new Uri(id);
        }
        else {
            uri = new Uri(id);
    	    uri.serviceCaps = 65016;
        }
		return uri;
	}

	public void setIndividualCaps(String identity, int validCaps, int capsMask) {
	}

	public void loadServiceCaps(Uri uri) {
	}

	public Uri[] getCapableUris(int capMask) {
		return new Uri[0];
	}

	public Uri getMyselfUri() {
		Uri uri = new Uri(myself.getUri());
		uri.serviceCaps = 65016;
		return uri;
	}

	public void notifyActivityStarted(int appident, String extra) {
	}

	public void notifyActivityStopped(int appident, String extra) {
	}

	public void publishVolteSetting(String setting) {
	}

	public int getMyVideoCaps() {
		return 0x3;
	}

	public Uri[] getCapabilities(Uri[] uris) {
		return null;
	}

	public void discoverUserNetwork(Uri uri) {
	}

	public boolean hasDiscoveryUserNetworkResult(Uri uri) {
		return false;
	}

	public boolean isSameNetwork(Uri uri) {
		return false;
	}

	public String getMccForUri(Uri uri) {
		return null;
	}

	public void resetBuddies() {		
	}

	public void setPresenceDisplayName(String displayName) {		
	}

    public void discoverServiceCaps(Uri uri, String rid) {		
    }

	public void subscribeToPollList() {
	}

   	public Map getSocialNetworkIdentities(String uid) {
	    return null;
	}

   	/**
   	 * Post-increment, so the first call returns 0, the next 1, and so on.
   	 */
   	public int getNewXdmsRequestId() {
	    return this.requestId++;
	}

	public String[] getUidsWithCaps(int serviceCaps)
	{
		return new String[0];
	}

	public void discoverServiceCapsWithUid(Uri uri, String uid)
	{
	}
	
	public void discoverServiceCapsWithMethod(Uri uri, String method)
	{
	}

	public void clearBuddyCaps(String username) {
		
	}

};
