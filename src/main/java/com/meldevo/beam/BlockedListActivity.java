/*
 * Shows two tabs, a junk-message list (tabMode 2) and a blocked-contacts list (tabMode 3), and
 * lets the user clear junk, block contacts through a contact picker, or unblock a contact by
 * tapping it. onResume resets the tabs and calls reload, which queues a progress task and a
 * RefreshBlockedListTask on ThreadManager. loadHistory shares the instance lock with postReload
 * and triggerReload; it rebuilds both adapters and the unread counters, then clears the loading
 * flag. updateTabs then puts the selected tab's adapter into the list or shows that tab's
 * empty-state text. The activity listens for history changes only between onStart and onStop, and
 * each new or updated entry queues another refresh.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.ContactEntry;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ChatHistoryBuddyAdapterTest;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.controllers.ChatHistoryManager;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.HistoryEntryComparator;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.chat.RcsMessagingService;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;

public class BlockedListActivity extends OblafenListActivity implements View.OnClickListener, HistoryListener {
    /**
     * Request code checked in onActivityResult for a picker result that opens a chat; with rowMode
     * 0 and several picks, it opens a group chat instead.
     */
    private static final int REQUEST_CODE_CALL = 1100;
    /**
     * Request code checked in onActivityResult for a picker result whose URIs are all added to the
     * chat service's blocked list.
     */
    private static final int REQUEST_CODE_ADD_BLOCK = 256;

    /**
     * Selected tab: 2 is the junk-message tab backed by historyAdapter, and 3 is the
     * blocked-contacts tab backed by buddyAdapter; any other value leaves updateTabs with no
     * adapter to install.
     */
    int tabMode = 2;
    private final int lastTab = -1;
    /**
     * True from the start of loadHistory until its last line, and also true before the first load;
     * postReload reads it to decide whether to post the progress view.
     */
    private boolean loading = true;
    private List chatHistory;
    private List messageEntries;
    private List groupEntries;
    /**
     * Users with unread messages, or null when the service is not ready or the query returns an
     * empty list, so a null check alone means none.
     */
    private List unreadUsers;
    private List recentEntries;
    ProgressBar progressBar;

    /**
     * These counters are sums computed in loadHistory; every term is 0 while offline, because the
     * count helpers skip the query.
     */
    private int blockedMsgCount;
    private int blockedGroupCount;
    private int groupUnreadCount;
    HistoryRowAdapter historyAdapter;
    private ChatHistoryBuddyAdapterTest buddyAdapter;

    /**
     * Sentinel row handed to HistoryRowAdapter; onListItemClick compares against it by identity,
     * so tapping it opens the group file transfer screen instead of a chat.
     */
    private final HistoryEntry placeholderEntry = new HistoryEntry();
    /**
     * Maps each URI string to its display name for getDisplayName; nothing clears it, so a name
     * stays as first read for the life of the activity.
     */
    private final HashMap nameCache = new HashMap();


    public static void start(Context c) {
        Intent intent = new Intent(c, BlockedListActivity.class);
        c.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("BlockedListActivity: onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_list_extended);
        getListView().setSelector(R.drawable.gen_selector);
        registerForContextMenu(getListView());
        // Both tabs and the add-to-block option send their clicks to onClick on this activity.
        findViewById(R.id.junk_message_tab).setOnClickListener(this);
        findViewById(R.id.blocked_list_tab).setOnClickListener(this);
        findViewById(R.id.chat_history_block_tab_option3).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.chat_history_progressBar);
    }

    @Override
    public void onStart() {
        Log.log("BlockedListActivity: onStart");
        super.onStart();
        // Adding the listener here and removing it in onStop limits history callbacks, and the
        // reloads they trigger, to the started period.
        OblafenController.getInstance().getListener().addListener(this);
    }

    @Override
    public void onResume() {
        Log.log("BlockedListActivity: onResume");
        super.onResume();
        // Passing true only hides the empty-state text and shows the list without swapping
        // adapters, because the data is reloaded on the next line.
        updateTabs(true);
        reload();
    }

    @Override
    public void onPause() {
        Log.log("BlockedListActivity: onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.log("BlockedListActivity: onStop");
        super.onStop();
        OblafenController.getInstance().getListener().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.log("BlockedListActivity: onClick");
        int id = view.getId();
        // Tab clicks only change tabMode and redraw with the adapters already built; they do not
        // reload data.
        if (id == R.id.junk_message_tab) {
            tabMode = 2;
            updateTabs(false);
        } else if (id == R.id.blocked_list_tab) {
            tabMode = 3;
            updateTabs(false);
        } else if (id == R.id.history_action_button) {
            performAction();
        } else if (id == R.id.chat_history_block_tab_option3) {
            performAction();
        }
    }

    @Override
    public void onNetworkChanged() {
        Log.log("BlockedListActivity: onServiceReady");
        // A network change refreshes the list the same way onResume does, so counters that read 0
        // while offline are recomputed.
        reload();
    }

    /**
     * Reload the history in background
     */
    private void reload() {
        // Both tasks go to ThreadManager: the progress task through schedule2 with the arguments 0
        // and 600, and the refresh task posted with delay 0.
        ThreadManager.schedule2(new DelayedProgressTask(this), 0, 600);
        ThreadManager.post(new RefreshBlockedListTask(this), 0);
    }

    /**
     * Posts the progress task to the UI thread while the history is still loading
     */
    synchronized void postReload(final boolean isOrgChanged) {
        // Posts ShowProgressTask to the UI handler only when isOrgChanged is true and loading is
        // still set; because the method holds the same lock as loadHistory, it never reads the
        // flag in the middle of a load.
        if (isOrgChanged && loading) {
            handler.post(new ShowProgressTask(this));
        }
    }

    /**
     * Perform tab specific action
     */
    private void performAction() {
        if (tabMode == 3) {
            pickBlockedContacts();
        } else if (tabMode == 2) {
            confirmClearJunk();
        }
    }

    /**
     * Asks to clear the junk messages if there are any
     */
    private void confirmClearJunk() {
        // With no junk rows the tap does nothing; otherwise a confirmation dialog is shown, with a
        // ClearHistoryListener bound to this activity.
        if (historyAdapter.getCount() > 0) {
            BeamDialog.showClearJunkDialog(this, new ClearHistoryListener(this));
        }
    }

    /**
     * Display the picker view to select the blocked person
     */
    private void pickBlockedContacts() {

        try {
            ContactPickerBuilder selector = new ContactPickerBuilder();
            // The values listType 4 and rowMode 0 are passed to the picker as they stand; rowMode
            // 0 is what onActivityResult treats as single mode, and maxSelection caps a pick at
            // 256 contacts.
            selector.listType = 4;
            selector.rowMode = 0;
            selector.maxSelection = 256;

            RcsMessagingService messagingService = (RcsMessagingService) OblafenController.getInstance().getService("chat");
            // Reading the current blocked list lets the picker open with those contacts already
            // selected; a null or empty list leaves selectedContacts unset.
            String[] blockedList = messagingService.getBlockedList();
            if (blockedList != null && blockedList.length > 0) {
                ArrayList selectedList = new ArrayList(blockedList.length);
                // Convert blocked list to oblafen Uri
                for (String blockedUri : blockedList) {
                    selectedList.add(new Uri(blockedUri));
                }
                // Preselect the currently blocked contacts
                selector.selectedContacts = selectedList;
            }

            selector.requestCode = 3;
            ContactPickerActivity.launch(this, selector);
        } catch (Exception e) {
            // Any exception while building or launching the picker only prints a stack trace, so
            // no picker opens.
            e.printStackTrace();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        try {
            if (tabMode == 2) {
                HistoryEntry old = (HistoryEntry) historyAdapter.getItem(position);
                // Compared by identity with the sentinel row; any other entry opens a one-to-one
                // chat only for the call, file transfer or status types, and other types are
                // ignored.
                if (old == placeholderEntry) {
                    GroupFileTransferActivity.start(this, 2, null);
                } else if (old.type == HistoryEntry.TYPE_CALL || old.type == HistoryEntry.TYPE_FILE_TRANSFER || old.type == HistoryEntry.TYPE_STATUS) {
                    ChatActivity.startChat(this, new Uri(old.remoteUri, old.remoteDisplayName));
                }
            } else if (tabMode == 3) {
                // In the blocked tab, a tap asks to unblock the contact; the dialog shows the
                // contact's name from the contacts provider, and UnblockListener receives the
                // contact's URI.
                ContactEntry contact = (ContactEntry) buddyAdapter.getItem(position);
                // Remove from blocked list
                BeamDialog.showRemoveBlockedDialog(this, ContactHelper.getContactByUri(getContentResolver(), contact.uri).displayName, new UnblockListener(this, contact.uri));
            }
        } catch (Exception e) {
            // Exceptions, including a null buddyAdapter or historyAdapter before any load has
            // built one, are printed and the tap is ignored.
            e.printStackTrace();
        }
    }

    /**
     * Unblock the selected user
     *
     * @param uri remote party uri
     * @throws OblafenException thrown if API throws error
     */
    void unblock(Uri uri) throws OblafenException {
        // unblock contact
        ((RcsMessagingService) OblafenController.getInstance().getService("chat")).removeBlockedUri(uri.getUri());
        // reload the list
        triggerReload(0L);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        try {
            if (REQUEST_CODE_CALL == requestCode) {
                if (resultCode == RESULT_OK) {
                    ArrayList uriList = (ArrayList) data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                    ContactPickerBuilder extra = (ContactPickerBuilder) data.getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");
                    if (uriList != null) {
                        int selected = uriList.size();
                        // rowMode 0 counts as single mode, and in it several picks open a group
                        // chat with no subject: three URIs give a group chat, one URI a direct
                        // chat; outside single mode, only the first picked URI gets a chat.
                        boolean isSingleMode = extra.rowMode == 0;
                        if (selected >= 1) {
                            if (isSingleMode && selected > 1) {
                                ChatActivity.showGroupChatWithSubject((Context) this, uriList, (String) null, 1);
                            } else {
                                ChatActivity.startChat(this, (Uri) uriList.get(0));
                            }
                        }
                    }
                }
            } else if (REQUEST_CODE_ADD_BLOCK == requestCode && resultCode == RESULT_OK) {
                ArrayList uriList = (ArrayList) data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
                if (uriList != null) {
                    // Block the selected contacts
                    RcsMessagingService messagingService = (RcsMessagingService) OblafenController.getInstance().getService("chat");
                    // Each picked URI is added to the blocked list in turn; if one add throws, the
                    // remaining URIs are skipped and no reload runs, because the catch is outside
                    // the loop.
                    for (Uri contact : (ArrayList<Uri>) uriList) {
                        messagingService.addBlockedUri(contact.getUri());
                    }
                    // An empty result blocks nothing and skips the reload.
                    if (uriList.size() > 0) {
                        // reload the list
                        triggerReload(0L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the contact name from android db using cache
     *
     * @param beamUri contact uri to be searched
     * @return contact dispaly name
     */
    String getDisplayName(String beamUri, String fallbackName) {
        String nativeName = (String) nameCache.get(beamUri);
        // A missing or null cached name triggers a contacts lookup, with fallbackName carried in
        // the Uri; a null result is stored but still reads as missing, so it is looked up again on
        // the next call.
        if (nativeName == null) {
            nativeName = ContactHelper.getContactByUri(getContentResolver(), new Uri(beamUri, fallbackName)).displayName;
            nameCache.put(beamUri, nativeName);
        }
        return nativeName;
    }

    /**
     * Load all history from database
     */
    final synchronized void loadHistory() {
        Log.log("BlockedListActivity: loadHistory");

        // Set first so that postReload sees a load in progress; it is cleared only at the very end
        // of the method.
        loading = true;
        try {
            RcsMessagingService messagingService = (RcsMessagingService) OblafenController.getInstance().getService("chat");
            String[] blockedList = messagingService.getBlockedList();
            List dataList = null;
            // buddyAdapter is replaced only when the service returns a list; a null list or an
            // exception keeps the previous adapter, which stays null until a load succeeds.
            if (blockedList != null) {
                dataList = new ArrayList(blockedList.length);
                for (String blockedUri : blockedList) {
                    Log.log("BlockedListActivity: loadHistory: blocked remoteUri: ", blockedUri);
                    ContactEntry info = new ContactEntry();
                    Uri uri = new Uri(blockedUri);
                    info.uri = uri;
                    // Each blocked URI is resolved once per load to its contact and username,
                    // stored in the ContactEntry.
                    info.contact = ContactHelper.getContactByUri(getContentResolver(), uri);
                    info.username = uri.getUsername();
                    dataList.add(info);
                }
                buddyAdapter = new ChatHistoryBuddyAdapterTest(this, R.layout.chat_history_contact_row, dataList, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Query the users having unread messages
        if (BeamApp.isServiceReady()) {
            unreadUsers = ChatHistoryManager.getHistoryService().getUsersWithUnreadMsgs();
            // An empty result becomes null so that null alone means no unread users.
            if (unreadUsers != null && unreadUsers.size() == 0) {
                unreadUsers = null;
            }
        } else {
            unreadUsers = null;
        }

        // Load complete history
        String localUri = OblafenController.getInstance().getLocalUserUri();
        chatHistory = HistoryHandler.loadPreviewHistory(getContentResolver(), localUri);
        // Fresh lists on every load keep entries from an earlier load from mixing in; the capacity
        // of 30 is only a sizing hint.
        messageEntries = new ArrayList(30);
        groupEntries = new ArrayList(30);

        // recentEntries, not the filtered message or group lists, is the data passed to
        // historyAdapter below.
        recentEntries = HistoryHandler.loadPreviewEntries(getContentResolver(), localUri);

        // Separate the entries by type
        filterHistory(chatHistory, messageEntries, groupEntries);

        // Sort message and group entries
        Collections.sort(messageEntries, new HistoryEntryComparator(1));
        Collections.sort(groupEntries, new HistoryEntryComparator(1));

        // The adapter is rebuilt on every load, and placeholderEntry is passed in so
        // onListItemClick can recognise it by identity.
        historyAdapter = new HistoryRowAdapter(this, this, R.layout.chat_history_row, recentEntries,
                placeholderEntry);

        // The counters are reset before summing so that repeated loads do not add up.
        blockedMsgCount = 0;
        blockedGroupCount = 0;
        groupUnreadCount = 0;
        for (HistoryEntry entry : (List<HistoryEntry>) messageEntries) {
            // For each message entry, blockedMsgCount adds countBlockedMessages with mode false
            // and blockedGroupCount adds countUnreadGroup for the same remote URI; while offline
            // both add 0.
            blockedMsgCount += countBlockedMessages(entry.remoteUri, false);
            blockedGroupCount = (blockedGroupCount + countUnreadGroup(entry.remoteUri));
        }

        for (HistoryEntry entry : (List<HistoryEntry>) groupEntries) {
            // content2 serves as the group chat id; a positive count is stored as text in payload,
            // so 4 unread gives "4", while 0 leaves payload as it was.
            int chatId = countUnread(entry.content2);
            if (chatId > 0)
                entry.payload = String.valueOf(chatId);
            groupUnreadCount = (groupUnreadCount + chatId);
        }
        // Mark the loading as complete
        loading = false;
    }

    /**
     * Separates the entries returned from database by type, skipping junk entries.
     *
     * @param chatHistory  the entries to be filtered
     * @param messageList  the list to hold message entries
     * @param groupEntries the list to hold group entries
     */
    public static void filterHistory(List chatHistory, List messageList, List groupEntries) {
        // A null history adds nothing; an exception stops the filtering but keeps the entries
        // already added.
        if (chatHistory != null) {
            try {
                for (HistoryEntry entry : (List<HistoryEntry>) chatHistory) {
                    Log.log("BlockedListActivity: filterHistory: isOutgoing=" + entry.isOutgoing + " id ", entry.msgId, ", extra ", Boolean.valueOf(entry.isJunk));
                    // Junk entries are logged and dropped; TYPE_CONTACT goes to the group list;
                    // call, file transfer and status go to the message list; any other type is
                    // dropped.
                    if (entry.isJunk) {
                        Log.log("BlockedListActivity: filterHistory: found unexpected junk message: ", Long.valueOf(entry.rowId));
                    } else if (entry.type == HistoryEntry.TYPE_CONTACT) {
                        groupEntries.add(entry);
                    } else if (entry.type == HistoryEntry.TYPE_CALL || entry.type == HistoryEntry.TYPE_FILE_TRANSFER || entry.type == HistoryEntry.TYPE_STATUS) {
                        messageList.add(entry);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int countUnread(String chatId) {
        // Returns 0 without querying while offline; otherwise returns the unread group count for
        // chatId as seen by the local user.
        return OblafenController.isOnline() ? HistoryHandler.getUnreadGroupCount(getContentResolver(), chatId, OblafenController.getInstance().getLocalUserUri()) : 0;
    }

    private int countUnreadGroup(String groupId) {
        // Returns 0 while offline; otherwise returns the per-user unread count for groupId and the
        // local user.
        return OblafenController.isOnline() ? HistoryHandler.getUnreadCountForUser(getContentResolver(), groupId, OblafenController.getInstance().getLocalUserUri()) : 0;
    }

    //
    //  HistoryListener callbacks
    //

    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry) {
        // reload the list
        triggerReload(1000L);
        // Requests a refresh and passes the entry's isRead flag back to the caller unchanged.
        return entry.isRead;
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry) {
        // reload the list
        triggerReload(1000L);
    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry entry) {
    }

    /**
     * Reloads the list in the background; the delay is not used.
     *
     * @param delay - the delay in ms to do the reload with
     */
    private synchronized void triggerReload(long delay) {
        Log.log("BlockedListActivity: triggerReload()");
        // Posts only a RefreshBlockedListTask with delay 0; unlike reload, it queues no progress
        // task.
        ThreadManager.post(new RefreshBlockedListTask(this), 0);
    }

    int countBlockedMessages(String remoteUri, boolean mode) {
        // Returns 0 while offline; otherwise the count for remoteUri, with mode passed through to
        // HistoryHandler.getUnreadCount.
        return OblafenController.isOnline() ? HistoryHandler.getUnreadCount(getContentResolver(), remoteUri, OblafenController.getInstance().getLocalUserUri(), mode) : 0;
    }

    void updateTabs(boolean mode) {
        TextView action = (TextView) findViewById(R.id.history_action_text);
        View subArea = findViewById(R.id.block_list_sub_action_area);
        findViewById(R.id.junk_message_tab).setSelected(tabMode == 2);
        findViewById(R.id.blocked_list_tab).setSelected(tabMode == 3);

        // 0 and 8 are View.VISIBLE and View.GONE: the sub-action area shows for both tabs, and the
        // add-to-block option shows only in the blocked tab.
        subArea.setVisibility((tabMode == 3 || tabMode == 2) ? 0 : 8);
        findViewById(R.id.chat_history_block_tab_option3).setVisibility(tabMode == 3 ? 0 : 8);
        // The plain action text shows only when the sub-action area is hidden, that is, when
        // tabMode is neither 2 nor 3.
        action.setVisibility((subArea.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);

        ArrayAdapter currentAdapter = null;

        String msg = null, actionText = null;
        if (tabMode == 3) {
            msg = getString(R.string.chat_history_no_blocked_user);
            actionText = getString(R.string.chat_history_add_to_block_list);
            currentAdapter = buddyAdapter;
        } else if (tabMode == 2) {
            msg = getString(R.string.chat_history_no_blocked_msg);
            actionText = getString(R.string.chat_history_clear_blocked_msg);
            currentAdapter = historyAdapter;
        }

        action.setText(actionText);

        // remove compound drawables
        action.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // true only hides the empty text and shows the list, keeping whatever adapter is already
        // set; false installs the tab's adapter if it has rows, and otherwise shows that tab's
        // empty message, which also covers a null adapter.
        if (mode) { // mode == true
            showEmptyState(false, "");
        } else if (currentAdapter != null && currentAdapter.getCount() > 0) {
            setListAdapter(currentAdapter);
            registerForContextMenu(getListView());
            showEmptyState(false, "");
        } else {
            showEmptyState(true, msg);
        }
    }

    private void showEmptyState(boolean mode, String msg) {
        TextView emptyView = (TextView) findViewById(R.id.chat_history_no_message);

        if (mode) {
            emptyView.setText(msg);
            emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's layout space while the message shows, whereas GONE
            // removes the empty view from the layout.
            getListView().setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

}
