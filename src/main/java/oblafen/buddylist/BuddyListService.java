package oblafen.buddylist;

import java.util.Map;

import oblafen.OblafenSession;
import oblafen.Uri;

/**
 * The buddy list: buddies and their presence permissions, the local user's presence, service
 * capabilities of remote users, watchers and the social network contact list. Events go to
 * BuddyListListener.
 */
public interface BuddyListService extends OblafenSession
{
    void setMyselfInfo(String username, String loginCredential);
    BuddyList getBuddyList();
    boolean isBuddyListAvailable();
    String getBuddyListFailureReason();
    Buddy addBuddy(int group, String uri, String displayName, int permissions);
    void removeBuddy(Buddy buddy);
    Buddy getBuddyInfo(String uri);
    Buddy getMyself();
    void subscribeToContacts(boolean sms);
    void subscribeExplicitly(String identity);
    void setUserIdle(boolean screenOff, long idleElapsed);
    void startHyperAvailability();
    void publishMyPresence();
    void publishMyPresence(int presenceStatus, String personalMsg, int activity);
    int postSNCommand(String command);
    int postSNFile(String serverIdentity, String filepath);
    void requestSNContactList();
    void submitSNContactList(BuddyList buddyList);
    BuddyList getSnasList();
    int getBuddyPermissions(String identity);
    void setBuddyPermissions(String uri, int permissions);
    void addBuddyListListener(BuddyListListener listener);
    void removeBuddyListListener(BuddyListListener listener);
    String[] getBuddiesWithPermissions(int action);
    Buddy getBuddy(String uri, boolean isChat, boolean createIfDoesntExist);
    Watcher[] getWatcherList();
    void discoverServiceCaps(Uri uri);
    Uri getCachedUri(String id);
    void setIndividualCaps(String identity, int validCaps, int capsMask);
    void loadServiceCaps(Uri uri);
    Uri[] getCapableUris(int capMask);
    Uri getMyselfUri();
    void notifyActivityStarted(int appident, String extra);
    void notifyActivityStopped(int appident, String extra);
    void publishVolteSetting(String setting);
    int getMyVideoCaps();
    Uri[] getCapabilities(Uri[] uris);
    void discoverUserNetwork(Uri uri);
    boolean hasDiscoveryUserNetworkResult(Uri uri);
    boolean isSameNetwork(Uri uri);
    String getMccForUri(Uri uri);
    void resetBuddies();
    void setPresenceDisplayName(String displayName);
    void discoverServiceCaps(Uri uri, String rid);
    void subscribeToPollList();
    Map getSocialNetworkIdentities(String uid);
    int getNewXdmsRequestId();
    String[] getUidsWithCaps(int serviceCaps);
    void discoverServiceCapsWithUid(Uri uri, String uid);
    void discoverServiceCapsWithMethod(Uri uri, String method);
    void clearBuddyCaps(String username);
}
