package oblafen.buddylist;

import oblafen.Uri;

/**
 * Events of the buddy list service: list and presence changes, capabilities, watchers, social
 * network commands and XDMS results.
 */
public interface BuddyListListener
{
    void onBuddyListUpdated();

    void onBuddiesChanged(Buddy[] buddies);

    void onGotPresenceFromHardstate();

    void onConfigurationChanged();

    void onServiceCapsUpdated(boolean isMyself, Uri uri, int serviceCaps);

    void onDiscoverUserNetworkFinished(String uri, boolean success, boolean later, String network);

    void onWatcherUpdate(Watcher[] watchers);

    void onSNContactList(BuddyList contactList);

    void onRequestSNContactListFailed();

    void onSubmitSNContactList(boolean success);

    void onSNCmdResponse(int cmdId, String response, String group);

    void onSNCmdFailure(int cmdId, String response);

    void onSnsEvent(int eventType, int eventCode, String extra);

    void onXdmsOperationResult(int cmdId, boolean success);
}
