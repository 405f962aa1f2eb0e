/*
 * A list screen that merges one-to-one chat history, group chat entries and, when enabled, group
 * MMS conversations into one sorted list, and routes taps, context menus and menu actions to chat
 * screens, pickers and delete actions. Lifecycle callbacks, history and network listeners all
 * funnel into scheduleLoadHistory: a zero delay posts a HistoryLoadTask once, and a positive delay
 * schedules a ResetListRunnable. loadHistory runs on that path, rebuilds the unread-count maps,
 * groupParticipants and historyItems, binds every item and hands the result to the UI thread.
 * Click, unread and delete code then read that shared state, keyed by the two integer modes
 * chatLoaderMode and smsIntegrationMode.
 */
package com.meldevo.beam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.chat.ChatHistoryLoader;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.core.MmsSmsHelper;
import com.meldevo.core.SmsAddressCache;
import com.meldevo.mms.SignInChecker;
import com.meldevo.mms.data.Conversation;
import com.meldevo.mms.data.ConversationIdResolver;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.service.mms.MmsCaches;
import com.meldevo.sync.AddressbookUtil;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.config.AppSettings;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;
import oblafen.im.IsComposingListener;

/**
 * Several of the listener methods below have empty bodies. The ones with bodies either schedule a
 * history reload or post a runnable to the UI thread, so list state is only rebuilt inside
 * loadHistory.
 */
public class ChatHistoryFragment extends ListFragment implements View.OnClickListener, ProgressCallback,
		BuddyListCallback, ActivityCallbacks, ActionCallback, RcsGroupChatListener, HistoryListener,
		IsComposingListener {

	/**
	 * Read by updateSmsEnableBanner. Once true, the sign-in fault branch is skipped even when the
	 * app is the default SMS app, and the method falls through to its other two cases.
	 */
	boolean smsEnableBannerDismissed;

	/**
	 * Set in onAttach from the host activity and told through onRowChanged after deletions and
	 * resets. Only clearUnreadBadge checks it for null.
	 */
	RowChangeListener callback;

	public void clearUnreadBadge() {
		// With no view yet, only the listener is notified. A listener exception is printed and
		// swallowed, so the badge stays hidden.
		if (getView() != null) {
			((TextView) getView().findViewById(R.id.chat_unread_badge)).setVisibility(View.GONE);
		}
		if (callback != null) {
			try {
				callback.onRowChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/*
	 * Listens for changes in the MMS/SMS conversations provider
	 */
	private MmsObserver mmsObserver;

	// SMS integration mode
	int smsIntegrationMode = 0;

	/**
	 * Starts at 1 and is replaced by ChatHistoryLoader.getChatMode() in each initTopBar call, so a
	 * value picked through toggleSmsMode lasts only until the next onCreateView or
	 * onNetworkChanged. It is passed to getAllHistory and drives click routing, the options menu
	 * and resets.
	 */
	private int chatLoaderMode = 1;

	/**
	 * Set true at the start of loadHistory and false in its finally block. postRefreshIfLoaded
	 * posts only while it is true.
	 */
	private boolean isLoading = true;

	View rootView;

	/**
	 * Counts consecutive failed loads. It is reset on success, on each new view and after the
	 * third failure.
	 */
	private int loadRetries;

	/**
	 * Attached to the list by refreshTab as it currently stands, null included. Click and
	 * context-menu handlers read items from it by position.
	 */
	ChatHistoryRowAdapter historyAdapter;

	final ConcurrentHashMap conversationCache = new ConcurrentHashMap();
	/**
	 * Reloads its config at the start of every loadHistory run before returning all entries for
	 * the current chatLoaderMode.
	 */
	private final ChatHistoryLoader historyQuery = new ChatHistoryLoader();

	/**
	 * Orders the merged historyItems list once per load, after all three sources are appended.
	 */
	private final Comparator historyComparator = new HistoryTimeComparator(this);
	/**
	 * Non-null while a load posted by scheduleLoadHistory(0) is pending or running. New zero-delay
	 * requests are ignored while it is set, and scheduleLoadHistory never clears it.
	 */
	HistoryLoadTask historyLoadTask;
	/**
	 * While this is null, getUnreadMsgAndSmsCount sums the two native per-thread maps instead of
	 * querying MmsSmsHelper per thread.
	 */
	private Map smsMmsUnreadCounts;
	/**
	 * Rebuilt on every load from HistoryHandler.getUnreadCountMap. It is keyed by remote URI with
	 * Integer values, and a missing key counts as zero.
	 */
	private Map unreadChatMsgCounts;
	/**
	 * Saved by onCreateContextMenu so onContextItemSelected can find the row that was
	 * long-pressed. It stays -1 until a context menu has opened.
	 */
	private int contextMenuPosition = -1;

	/**
	 * Both native maps are refreshed only when SMS is enabled in the config. Otherwise they keep
	 * their previous contents, or null on a first run. The SMS map is read with a String thread id
	 * and the MMS map with a boxed Integer.
	 */
	private Map nativeSmsUnreadCounts;
	private Map nativeMmsUnreadCounts;

	/**
	 * Maps a group session id to its list of GroupChatParticipantEntry objects. It is rebuilt on
	 * each load and read when a group chat row is opened.
	 */
	HashMap groupParticipants;
	/**
	 * Replaced with a new list on each load, so code holding the old list keeps the previous
	 * snapshot.
	 */
	List historyItems;

	ProgressBar progressBar;

	/**
	 * Creates the fragment with an empty arguments bundle, so a later call to setArguments from a
	 * caller has something to replace.
	 */
	public static ChatHistoryFragment newInstance() {
		Bundle args = new Bundle();
		return newInstanceWithArgs(args);
	}

	private static ChatHistoryFragment newInstanceWithArgs(Bundle bundle) {
		ChatHistoryFragment fragment = new ChatHistoryFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public boolean supportsSwipe() {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		// Any host activity that is not a RowChangeListener fails here, while attaching, with a
		// message naming the expected interface. Rows are never shown without a listener in place.
		super.onAttach(activity);

		try {
			callback = (RowChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ChatHistoryScreenCallBack");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is not attached to the container here, because the fragment manager
		// adds the returned view itself.
		View view = inflater.inflate(R.layout.chat_history_screen_extended, container, false);
		this.rootView = view;

		ListView tableView = (ListView) view.findViewById(android.R.id.list);
		// Long presses on rows then reach onCreateContextMenu with an AdapterContextMenuInfo that
		// carries the row position.
		registerForContextMenu(tableView);

		// no selector of list items
		tableView.setSelector(R.drawable.transparent);

		// The group chat button is visible only when both SMS and chat are enabled. For example,
		// SMS on and chat off hides it, and SMS off hides it whatever the chat flag says.
		boolean isChatAvailable = BeamApp.getConfig().chatEnabled;

		view.findViewById(R.id.create_chat).setOnClickListener(this);
		view.findViewById(R.id.create_group_chat).setOnClickListener(this);

		// hide group chat
		if (BeamApp.getConfig().smsEnabled) {
			view.findViewById(R.id.create_group_chat).setVisibility(isChatAvailable ? View.VISIBLE : View.GONE);
		} else {
			view.findViewById(R.id.create_group_chat).setVisibility(View.GONE);
		}

		progressBar = (ProgressBar) view.findViewById(R.id.chat_history_progressBar);

		// Every new view starts with a fresh retry budget for loadHistory.
		loadRetries = 0;

		updateSmsEnableBanner(view);

		initTopBar();

		return view;
	}

	/**
	 * Both modes are reread from their sources on every call, so any earlier toggle is
	 * overwritten. Views are touched only after onCreateView has set rootView.
	 */
	private void initTopBar() {
		smsIntegrationMode = TimeFormatter.getInboxMode();

		chatLoaderMode = ChatHistoryLoader.getChatMode();

		Log.logDebug("ChatHistoryScreen: initTopBar: smsIntegrationMode=", smsIntegrationMode, ", chatLoaderMode=",
				chatLoaderMode);

		if (rootView != null) {

			View toggleArea = rootView.findViewById(R.id.sms_toggle_area);
			View toggleSep = rootView.findViewById(R.id.sms_toggle_sep);

			View createChatBtn = rootView.findViewById(R.id.create_chat);
			View createGroupBtn = rootView.findViewById(R.id.create_group_chat);

			ImageView createChatBadge = (ImageView) rootView.findViewById(R.id.create_chat_label);
			ImageView createGroupBadge = (ImageView) rootView.findViewById(R.id.create_group_chat_label);

			// Inbox mode 2 shows the mode toggle and hides the two badge images. Any other mode
			// does the reverse.
			if (smsIntegrationMode == 2) {
				toggleArea.setOnClickListener(this);
				toggleArea.setVisibility(View.VISIBLE);
				toggleSep.setVisibility(View.VISIBLE);

				createChatBadge.setVisibility(View.GONE);
				createGroupBadge.setVisibility(View.GONE);
			} else {
				createChatBadge.setVisibility(View.VISIBLE);
				createGroupBadge.setVisibility(View.VISIBLE);

				toggleArea.setVisibility(View.GONE);
				toggleSep.setVisibility(View.GONE);

			}

			// Runs after the visibility changes above, so the label and button states here take
			// effect last.
			updateTopBarLabels();
		}

	}

	/**
	 * Does nothing unless the inbox mode is 2. The label is dialog_all for loader mode 4, sms_term
	 * for mode 3, and app_name for any other value such as 1.
	 */
	private void updateTopBarLabels() {
		if (smsIntegrationMode == 2) {
			TextView toggleText = (TextView) rootView.findViewById(R.id.sms_toggle_text_view);
			if (toggleText != null) {

				View groupBtn = rootView.findViewById(R.id.create_group_chat);
				// no divider
				rootView.findViewById(R.id.sms_toggle_sep).setVisibility(View.GONE);
				View createChatBtn = rootView.findViewById(R.id.create_chat);

				if (chatLoaderMode == 4) {

					toggleText.setText(getString(R.string.dialog_all));
					TimeFormatter.setVisibleOr(groupBtn, View.GONE, true);

				} else if (chatLoaderMode == 3) {
					toggleText.setText(getString(R.string.sms_term));

					TimeFormatter.setVisibleOr(createChatBtn, View.GONE, true);
					TimeFormatter.setVisibleOr(groupBtn, View.GONE, false);

				} else {
					toggleText.setText(getString(R.string.app_name));
					TimeFormatter.setVisibleOr(groupBtn, View.GONE, true);
					TimeFormatter.setVisibleOr(createChatBtn, View.GONE, false);
				}

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Repeats the onStop unregistration. It does nothing when the observer field is already
		// null.
		unregisterMmsObserver(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.log(new Object[] { "ChatHistoryActivity: onStart" });

		// Paired with removeHistoryListener in onStop, so history events reach this fragment only
		// while it is started.
		OblafenController.getInstance().getListener().addHistoryListener((HistoryListener) this);

		AppSettings config = BeamApp.getConfig();
		// The content observer is registered only when SMS is enabled. unregisterMmsObserver
		// tolerates the case where it was never registered.
		if (config != null && config.smsEnabled) {
			registerMmsObserver(getActivity());
		}
	}

	@Override
	public void onStop() {
		Log.log(new Object[] { "ChatHistoryActivity: onStop" });
		super.onStop();

		OblafenController.getInstance().getListener().removeHistoryListener((HistoryListener) this);

		unregisterMmsObserver(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.log(new Object[] { "ChatHistoryScreen: onResume" });
		// These two listeners are added on each resume and removed in onPause. Composing updates
		// therefore arrive only while the screen is in the foreground.
		OblafenController.getInstance().getListener().addIsComposingListener((IsComposingListener) this);
		OblafenController.getInstance().getListener().addGroupChatListener((RcsGroupChatListener) this);
		TimeFormatter.refreshBackToCallBar(getActivity(), getView(), this);
		// Reload a little delayed
		triggerReload(1200);

		// Passing true hides the empty text whatever the adapter count is, so no empty message is
		// shown before the delayed load finishes.
		refreshTab(true);
		UidCapsRefreshTask uidCapsRefreshTask = new UidCapsRefreshTask(this);
		// The caps refresh runs on the shared timer with no delay, off the UI thread.
		TaskScheduler.getTimer().schedule(uidCapsRefreshTask, 0L);
		// Rechecks the banner on every resume, since default SMS app status and the preference are
		// read fresh each time.
		updateSmsEnableBanner(rootView);
	}

	@Override
	public void onNetworkChanged() {
		Log.log(new Object[] { "ChatHistoryActivity: onServiceReady" });
		// reload
		triggerReload(200);

		// The reload is queued first. initTopBar then resets both modes from their sources, and
		// the load, scheduled for 200 ms later, reads chatLoaderMode only when it runs.
		initTopBar();
	}

	/**
	 * Both steps go through ThreadManager.schedule2, with the loading indicator at a fixed 600 ms
	 * and the reload at the given delay.
	 */
	void triggerReload(int delay) {
		Log.logDebug("ChatHistoryScreen: triggerReload");
		ThreadManager.schedule2(new ShowLoadingRunnable(this), 0, 600);
		scheduleLoadHistory(delay);
	}

	@Override
	public void onHistoryEntryUpdated(HistoryEntry entry) {
		// Each update schedules its own 100 ms delayed reload, so a burst of updates produces
		// several scheduled runnables.
		scheduleLoadHistory(100);
	}

	@Override
	public void onComplete() {
		// When no UI handler exists yet, the completion notice is dropped rather than queued.
		if (UIController.getUiHandler() != null) {
			UIController.getUiHandler().post(new ShowActivityRunnable(this));
		}
	}

	@Override
	public boolean onNewHistoryEntry(HistoryEntry entry) {
		// Refresh view when new history arrives
		scheduleLoadHistory(100);
		// Returns the entry's own read flag unchanged.
		return entry.isRead;
	}

	@Override
	public void onErrorReported(int errorCode, String message) {
		// Errors only trigger a banner refresh, and only once the root view exists.
		if (rootView != null) {
			updateSmsEnableBanner(rootView);
		}
	}

	private void postTabRefresh() {
		// Runs on the ThreadManager with no delay. Used after a mode toggle so the list is rebuilt
		// off the UI thread.
		ThreadManager.post(new LoadAndShowRunnable(this), 0);
	}

	/**
	 * loadHistory holds the same monitor and clears isLoading in its finally block. A caller on
	 * another thread therefore sees isLoading true only before the first load has run.
	 */
	synchronized void postRefreshIfLoaded(boolean isLoadNeeded) {
		if (isLoadNeeded && isLoading) {
			Handler handler = UIController.getUiHandler();
			if (handler != null) {
				handler.post(new ShowBottomBarRunnable(this));
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// release all previously inserted entries
		menu.clear();

		// Rebuilding here on every prepare lets the delete-all entry follow the current inbox and
		// loader modes each time the menu opens.
		addOptionsMenuItems(menu);
	}

	/**
	 * Create the Android option menu for this screen.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		addOptionsMenuItems(menu);
	}

	private void addOptionsMenuItems(Menu menu) {
		// Menu ids are 3 (compose), 7 (delete all), 1 (about) and 2 (settings). Id 7 is left out
		// only when the inbox mode is 2 and the loader mode is not 1, for example mode 2 with
		// loader 3.
		int mode = TimeFormatter.getInboxMode();

		menu.add(0, 3, 0, getActivity().getString(R.string.chat_history_option_menu_compose_msg));

		if (mode != 2 || chatLoaderMode == 1) {
			menu.add(0, 7, 0, getActivity().getString(R.string.chat_history_option_menu_del_all_msg));
		}

		menu.add(0, 1, 0, getActivity().getString(R.string.about_title));

		menu.add(0, 2, 0, getActivity().getString(R.string.contacts_menu_title_settings));
	}

	/**
	 * Select a menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every id, including unknown ones, returns true, so the selection is consumed here.
		final int menuId = item.getItemId();

		if (1 == menuId) {
			AboutActivity.start(getActivity());
		} else if (2 == menuId) {
			BeamSettingsActivity.launch(getActivity(), false);
		} else if (3 == menuId) {
			composeNewMessage();
		} else if (4 == menuId) {
			pickGroupChatContacts();
		} else if (5 == menuId) {
			pickBlockedContacts();
		} else if (6 == menuId) {
			showDeleteJunkDialog();
		} else if (7 == menuId) {
			showDeleteAllDialog();
		} else if (8 == menuId) {
			showDeleteAllGroupChatsDialog();
		}
		return true;
	}

	private void showDeleteAllDialog() {
		// The dialog is not cancelable, so it closes only through one of its two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.chat_history_delete));
		builder.setMessage(getActivity().getString(R.string.chat_history_option_menu_del_all_msg_conf))
				.setCancelable(false)
				.setPositiveButton(getActivity().getString(R.string.dialog_yes), new RetryClickListener(this))
				.setNegativeButton(getActivity().getString(R.string.dialog_no), new CloseClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Decides which stores to wipe. With SMS enabled and inbox mode 2, loader 1 wipes chat only,
	 * loader 3 wipes SMS only and loader 4 wipes both. With SMS disabled, only chat history is
	 * wiped. Any exception is printed and stops the remaining steps.
	 */
	final void resetAndReload() {
		try {
			boolean doSmsReset = true;
			boolean doChatReset = true;

			if (BeamApp.getConfig().smsEnabled) { // SMS integration is enabled
				if (smsIntegrationMode == 2) {
					doSmsReset = chatLoaderMode != 1;

					doChatReset = chatLoaderMode != 3;
				}
			} else {
				// don't delete SMS history
				doSmsReset = false;
			}

			// Reset data
			if (doChatReset) {
				deleteAllHistory();
			}
			if (doSmsReset) {
				clearSmsThreads();
			}

			callback.onRowChanged();
			loadHistoryNow();
			// Calling onResume again adds the two listeners again and also schedules the delayed
			// reload, the refresh task and the banner check.
			onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void loadHistoryNow() {
		scheduleLoadHistory(0);
	}

	void scheduleLoadHistory(int delay) {
		// A zero or negative delay posts the load task at once. A positive delay schedules a
		// ResetListRunnable instead, and that path never touches historyLoadTask.
		if (delay <= 0) {
			// don't run twice
			if (historyLoadTask == null) {
				historyLoadTask = new HistoryLoadTask(this);
				Log.logDebug("ChatHistoryScreen: triggerLoadHistory");
				ThreadManager.post(historyLoadTask, 0);
			} else {
				Log.logDebug("ChatHistoryScreen: triggerLoadHistory: ignore, already running");
			}
		} else {
			ThreadManager.schedule2(new ResetListRunnable(this), 0, delay);
		}
	}

	/**
	 * Repeats the mode guard from resetAndReload: in inbox mode 2 with loader mode 1, SMS and MMS
	 * are left untouched.
	 */
	private void clearSmsThreads() {
		if (BeamApp.getConfig().smsEnabled) {
			if (smsIntegrationMode == 2) {
				if (chatLoaderMode != 1) {
					MmsSmsHelper.deleteAllMmsSms(getActivity().getContentResolver());
				}
			} else {
				MmsSmsHelper.deleteAllMmsSms(getActivity().getContentResolver());
			}

		}
	}

	final void deleteAllGroupChats() {
		Log.logDebug("ChatHistoryScreen: deleteAllGroupChats");
		try {
			final String localUri = OblafenController.getInstance().getLocalUserUri();
			// Failure to leave the group chats is printed and ignored, so the history deletion
			// below still runs.
			try {
				RcsGroupChatService service = OblafenController.getInstance().getGroupChatService();
				if (service != null) {
					service.leaveAllGroupChat();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Then notifies the host, reloads at once and reruns onResume, in the same order as
			// resetAndReload.
			HistoryHandler.deleteAllHistory(getActivity().getContentResolver(), localUri);

			callback.onRowChanged();
			loadHistoryNow();
			onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteAllHistory() {
		final String localUri = OblafenController.getInstance().getLocalUserUri();

		// Type-based deletion runs first, then the group chats are left, then the full history of
		// the local user is deleted.
		HistoryHandler.deleteHistoryOfTypes(getActivity().getContentResolver(), localUri);

		// leave all group chats
		try {
			RcsGroupChatService service = OblafenController.getInstance().getGroupChatService();
			if (service != null) {
				service.leaveAllGroupChat();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HistoryHandler.deleteAllHistory(getActivity().getContentResolver(), localUri);

		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, not only chat ones.
		notificationManager.cancelAll();
	}

	private void showDeleteAllGroupChatsDialog() {
		Log.logDebug("ChatHistoryScreen: showDeleteAllGroupChatConfirmationDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.chat_history_delete));
		builder.setMessage(getActivity().getString(R.string.chat_history_option_menu_del_all_gc_conf))
				.setCancelable(false)
				.setPositiveButton(getActivity().getString(R.string.dialog_yes), new WarnClickListener(this))
				.setNegativeButton(getActivity().getString(R.string.dialog_no), new CancelClickListener3(this));

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDeleteJunkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.chat_history_delete));
		builder.setMessage(getActivity().getString(R.string.chat_history_option_menu_delete_junk_conf))
				.setCancelable(false)
				.setPositiveButton(getActivity().getString(R.string.dialog_yes), new ClearHistoryClickListener(this))
				.setNegativeButton(getActivity().getString(R.string.dialog_no), new NoopClickListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Attaches the adapter to the list and shows either the list or the empty text.
	 */
	void refreshTab(boolean isFirstLoading) {
		// Does nothing without a view. With isFirstLoading false, the empty text appears when the
		// adapter is null or has no rows.
		View view = getView();
		if (view != null) {
			ListView list = (ListView) view.findViewById(android.R.id.list);
			if (list != null) {
				list.setAdapter(historyAdapter);
			}

			Log.log(new Object[] {
					"ChatHistoryScreen: refreshTab: isFirstLoading=" + isFirstLoading
							+ ", mGenericHistoryRowAdapter != null=" + (historyAdapter != null) });

			if (historyAdapter != null) {
				Log.log(new Object[] { "ChatHistoryScreen: refreshTab: mGenericHistoryRowAdapter.getCount()="
						+ historyAdapter.getCount() });
			}

			if (isFirstLoading) {
				showEmptyState(false, "");

				Log.log(new Object[] { "ChatHistoryScreen: refreshTab: showing no empty" });

			} else {
				if (historyAdapter != null && historyAdapter.getCount() > 0) {
					showEmptyState(false, "");

					Log.log(new Object[] { "ChatHistoryScreen: refreshTab: showing no empty" });

				} else {
					String emptyText = getActivity().getString(R.string.chat_history_no_chat_history);

					showEmptyState(true, emptyText);

					Log.log(new Object[] { "ChatHistoryScreen: refreshTab: showing empty, no chat history" });

				}
			}
		}
	}

	private void showEmptyState(boolean emptyVisible, String emptyText) {
		// The list is set INVISIBLE rather than GONE when empty, so it keeps its layout space.
		// Callers must ensure getView() is non-null.
		TextView emptyView = (TextView) getView().findViewById(R.id.chat_history_no_message);
		ListView listView = (ListView) getView().findViewById(android.R.id.list);

		if (emptyVisible) {
			// Show text view, hide list view
			emptyView.setText(emptyText);
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			// Hide text view, show list view
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	final ArrayAdapter getHistoryAdapter() {
		return historyAdapter;
	}

	/**
	 * Open a chat or message thread depending on which type of entry was
	 * clicked.
	 */
	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		try {
			// The view and id arguments are not used, which lets onContextItemSelected call this
			// with nulls and a saved position.
			ArrayAdapter adapter = getHistoryAdapter();

			Log.log(new Object[] { "ChatHistoryScreen onListItemClick" });

			ChatHistoryItem item = (ChatHistoryItem) adapter.getItem(position);

			// Items are routed by source in this order: MMS conversation, then group chat entry,
			// then plain history entry.
			if (item.fromMms) {
				openChatFromMessage(item.mmsContact);
			} else if (item.fromGroupChat) {
				openGroupChatFromEntry(item.groupChatEntry);
			} else {
				HistoryEntry entry = item.historyEntry;

				Log.logDebug("ChatHistoryScreen: onListItemClick: type=", entry.type, ", sns=", entry.sns,
						", chatLoaderMode=", chatLoaderMode);

				if (entry.type == HistoryEntry.TYPE_CHAT || entry.type == HistoryEntry.TYPE_SMS
						|| entry.type == HistoryEntry.TYPE_MMS || entry.type == HistoryEntry.TYPE_NATIVE) {

					// Loader mode 3 passes rowId as the thread id only when it is positive. For
					// example, rowId 57 gives "57", and rowId 0 gives null.
					if (chatLoaderMode == 3) {

						String threadId = null;
						if (entry.rowId > 0) {
							threadId = String.valueOf(entry.rowId);
						}
						Log.logDebug("ChatHistoryScreen: onItemClick: threadId=", threadId);

						ChatActivity.startChatWithThread(getActivity(), new Uri(entry.remoteUri, entry.remoteDisplayName),
								-10, threadId);
					} else if (chatLoaderMode == 4) {

						// In loader mode 4, only entries whose sns is 10 open by thread, and their
						// rowId is passed even when it is 0. All other entries open a plain chat.
						if (entry.sns == 10) {
							String threadId = String.valueOf(entry.rowId);
							ChatActivity.startChatWithThread(getActivity(), new Uri(entry.remoteUri, entry.remoteDisplayName),
									-10, threadId);
						} else {
							ChatActivity.startChat(getActivity(), new Uri(entry.remoteUri, entry.remoteDisplayName));
						}
					} else if (chatLoaderMode == 2) {
						String threadId = null;
						if (entry.rowId > 0) {
							threadId = String.valueOf(entry.rowId);
						}
						Log.logDebug("ChatHistoryScreen: onItemClick: threadId=", threadId);

						ChatActivity.startChatWithThreadId(getActivity(), new Uri(entry.remoteUri, entry.remoteDisplayName),
								threadId);
					} else {
						ChatActivity.startChat(getActivity(), new Uri(entry.remoteUri, entry.remoteDisplayName));
					}

				} else if (entry.type == HistoryEntry.TYPE_GROUP_CHAT) {
					openGroupChatFromHistory(entry);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open a group chat from a history entry.
	 */
	private void openGroupChatFromHistory(HistoryEntry entry) {
		// The session id comes from content2. Remote URIs are split on "," and names on ", ", then
		// paired by index. For example, "a,b,c" with "Ann, Bob" leaves c without a display name.
		String sessionId = entry.content2;
		Log.log("ChatHistoryActivity: onGroupChatStatusEntryClick: sessionId=", sessionId);
		ArrayList<Uri> uris = new ArrayList<Uri>(10);
		String[] remoteUris = entry.remoteUri.split(",");
		String[] names = null;
		if (entry.remoteDisplayName != null) {
			try {
				names = entry.remoteDisplayName.split(", ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int nameCount = 0;
		for (String remoteUri : remoteUris) {
			Uri uri = new Uri(remoteUri);
			if (names != null && nameCount < names.length) {
				uri.displayName = names[nameCount++];
			}
			uris.add(uri);
		}

		for (Uri uri : uris) {
			Log.log("ChatHistoryActivity: onGroupChatStatusEntryClick: uri=", uri.getUri(), ", name=",
					uri.displayName);
		}
		ChatActivity.startGroupChat(getActivity(), uris, sessionId);
	}

	/**
	 * Open a message thread from one conversation.
	 */
	private void openChatFromMessage(Conversation contact) {
		// Opens the conversation by its thread id alone. The recipient list is not passed.
		ChatActivity.openMmsThread(getActivity(), contact.getThreadId());
	}

	/**
	 * Open an existing group chat from a group chat entry.
	 */
	private void openGroupChatFromEntry(GroupChatEntry entry) {
		String sessionId = entry.groupSessionId;
		Log.log("ChatHistoryActivity: onGroupChatStatusEntryClick: sessionId=", sessionId);
		ArrayList uris = new ArrayList(10);
		// A session with no participants in the map still opens the group chat, with an empty URI
		// list.
		List participants = (List) groupParticipants.get(sessionId);
		if (participants != null) {
			Iterator iterator = participants.iterator();
			while (iterator.hasNext()) {
				GroupChatParticipantEntry participant = (GroupChatParticipantEntry) iterator.next();
				uris.add(new Uri(participant.participantUri, participant.participantName));
			}
		}
		Iterator iterator = uris.iterator();
		while (iterator.hasNext()) {
			Uri uri = (Uri) iterator.next();
			Log.log("ChatHistoryActivity: onGroupChatStatusEntryClick: uri=", uri.getUri(), ", name=",
					uri.displayName);
		}

		ChatActivity.startGroupChat(getActivity(), uris, sessionId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		Log.log(new Object[] { "ChatHistoryScreen onClick" });

		if (id == R.id.create_group_chat) {
			startGroupChatCreation();
		} else if (id == R.id.create_chat) {
			// chat or SMS
			if (isChatAvailable()) {
				if (chatLoaderMode == 1) {
					pickContactForChat();
				} else {
					composeNewMessage();
				}
			} else {
				BeamDialog.showChatUnavailable(UIController.getCurrentActivity());
			}

		} else if (id == R.id.back_to_call_btn) {
			TimeFormatter.openCallScreenDefault(UIController.getCurrentActivity());
		} else if (id == R.id.sms_toggle_area) {
			toggleSmsMode();
		}

	}

	/**
	 * Cycles the chat loader mode: all, app only, SMS only.
	 */
	private void toggleSmsMode() {
		// Steps 4 to 1 to 3 and back to 4. Any other value, such as 2, jumps to 4. The new value
		// is not written back to ChatHistoryLoader.
		if (chatLoaderMode == 4) {
			chatLoaderMode = 1;
		} else if (chatLoaderMode == 1) {
			chatLoaderMode = 3;
		} else {
			chatLoaderMode = 4;
		}
		// refresh titles
		updateTopBarLabels();

		// reload list in background
		postTabRefresh();
	}

	/**
	 * The four banner listeners are created once per fragment, so updateSmsEnableBanner reassigns
	 * the same instances on each refresh.
	 */
	private final View.OnClickListener smsDefaultClickListener = new OpenActivityClickListener(this);

	private final View.OnClickListener smsEnableDismissListener = new ToggleClickListener(this);

	private final View.OnClickListener signInErrorClickListener = new SignInErrorClickListener(this);

	private final View.OnClickListener smsDefaultDismissListener = new DismissSmsBannerClickListener(this);

	/**
	 * Offers group chat or group MMS creation when group MMS is enabled,
	 * otherwise starts chat creation directly.
	 */
	private void startGroupChatCreation() {
		// With group MMS off, this goes straight to chat creation. Otherwise the dialog offers
		// group chat at index 0 and group MMS at index 1, handled by ChoiceDialogClickListener.
		if (BeamApp.getConfig().groupMmsEnabled == false) {
			startChatCreation();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			CharSequence[] choices = new CharSequence[] { getString(R.string.chat_history_option_menu_create_gc),
					getString(R.string.chat_history_option_menu_create_mms) };
			builder.setItems(choices, new ChoiceDialogClickListener(this));

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	final void startChatCreation() {
		// Inbox mode 1 opens the multi-select group picker, and any other mode opens the
		// single-contact picker.
		if (isChatAvailable()) {
			if (TimeFormatter.getInboxMode() == 1) {
				pickGroupChatContacts();
			} else {
				pickContactForChat();
			}
		} else {
			BeamDialog.showChatUnavailable(UIController.getCurrentActivity());
		}
	}

	private boolean isChatAvailable() {
		// True when at least one of the three config flags is set.
		return BeamApp.getConfig().messagingEnabled || BeamApp.getConfig().chatEnabled
				|| BeamApp.getConfig().smsEnabled;
	}

	/**
	 * Generate a ContactPicker for adding new chat contacts.
	 */
	private void pickContactForChat() {
		// Single-select builder with rowMode 0. The 1100 branch in onActivityResult treats any
		// result with rowMode 0 and more than one contact as a group chat.
		ContactPickerBuilder builder = new ContactPickerBuilder();
		builder.listType = 4;
		builder.rowMode = 0;
		builder.maxSelection = 1100;
		GenericContactPickerActivity.start(this, builder);
	}

	/**
	 * Pick multiple addresses for a groupchat creation.
	 */
	private void pickGroupChatContacts() {
		ContactPickerBuilder builder = new ContactPickerBuilder();
		builder.listType = 4;
		builder.rowMode = 0;
		builder.maxSelection = 1100;
		builder.multiSelect = true;
		GroupChatContactPickerActivity.startFromFragment(this, builder);
	}

	/**
	 * Pick addresses for a group conversation.
	 */
	final void pickGroupChatMembers() {
		// Uses listType 6 and multi-select. onActivityResult's 22222 branch turns picked usernames
		// into one MMS conversation.
		ContactPickerBuilder builder = new ContactPickerBuilder();
		builder.listType = 6;
		builder.rowMode = 0;
		builder.maxSelection = 22222;
		builder.multiSelect = true;
		GroupChatContactPickerActivity.startFromFragment(this, builder);
	}

	private void composeNewMessage() {
		// Skips a second launch while a contact picker is already active.
		if (ContactPickerActivity.isActive()) {
			Log.log(new Object[] { "ChatHistoryScreen: composeNewMessage: picker already active." });
		} else {
			ContactPickerBuilder builder = new ContactPickerBuilder();

			// The SMS-capable picker (listType 6, rowMode 3) is used only outside loader mode 1
			// and only when SMS or native SMS is enabled.
			if (chatLoaderMode != 1
					&& (BeamApp.getConfig().nativeSmsEnabled || BeamApp.getConfig().smsEnabled)) {
				// In onActivityResult, a returned builder with rowMode 3 is what sends loader mode
				// 4 down the thread-based chat path.
				builder.listType = 6;
				builder.rowMode = 3;
				builder.maxSelection = 1100;
			} else {
				builder.listType = 4;
				builder.rowMode = 1;
				builder.maxSelection = 1100;
			}
			ContactPickerActivity.launch(this, builder);
		}
	}

	private void pickBlockedContacts() {
		try {
			// Currently blocked URIs are preselected. Any failure, including a missing chat
			// service, is printed, and the picker is then not opened.
			ContactPickerBuilder builder = new ContactPickerBuilder();
			builder.listType = 4;
			builder.rowMode = 0;
			builder.maxSelection = 256;
			RcsMessagingService chatService = (RcsMessagingService) OblafenController.getInstance()
					.getService("chat");
			String[] blockedList = chatService.getBlockedList();
			if (blockedList != null && blockedList.length > 0) {
				ArrayList uris = new ArrayList(blockedList.length);
				for (String uri : blockedList) {
					uris.add(new Uri(uri));
				}
				builder.selectedContacts = uris;
			}
			builder.requestCode = 3;
			ContactPickerActivity.launch(UIController.getCurrentActivity(), builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.log("ChatHistoryScreen: onActivityResult: requestCode =", requestCode, " resultCode =", resultCode,
				" data=", data);
		try {
			// Each returned URI is added to the blocked list. A reload runs at once only when at
			// least one was added, so the new block is applied by loadHistory.
			if (256 == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<Uri> remoteUris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
					if (remoteUris != null) {
						RcsMessagingService chatService = (RcsMessagingService) OblafenController.getInstance()
								.getService("chat");
						for (Uri uri : remoteUris) {
							chatService.addBlockedUri(uri.getUri());
						}
						if (remoteUris.size() > 0) {
							scheduleLoadHistory(0);
						}
					}
				}
			} else if (22222 == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<Uri> remoteUris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
					// The set drops duplicate usernames, so two URIs with the same username become
					// one recipient.
					HashSet phoneNumbers = new HashSet();
					for (Uri uri : remoteUris) {
						phoneNumbers.add(uri.getUsername());
					}
					ConversationIdResolver recipients = ConversationIdResolver.fromAddresses(phoneNumbers, false);
					openChatFromMessage(Conversation.getForRecipients(getCallbackContext(), recipients, false));
				}
			} else if (1100 == requestCode) {
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<Uri> remoteUris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
					ContactPickerBuilder builder = (ContactPickerBuilder) data
							.getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");

					// retrieve subject from request for the group
					String subject = data.getStringExtra("EXTRA_GROUP_CHAT_SUBJECT");

					if (remoteUris != null) {
						int newContactCount = remoteUris.size();
						// Both chat pickers use rowMode 0, so a group chat starts only when
						// more than one contact comes back. For example, 3 contacts open a group
						// chat, while 1 contact opens a single chat even from the group picker.
						// builder must be present in the result; if it is missing, the exception
						// is caught below.
						boolean isGroupChat = builder.rowMode == 0;
						Log.logDebug("ChatHistoryScreen: onActivityResult: isGroupChat=", isGroupChat,
								", size=", newContactCount, ", builder.rowMode=", builder.rowMode,
								", chatLoaderMode=", chatLoaderMode);

						if (newContactCount >= 1) {
							if (isGroupChat && newContactCount > 1) {
								ChatActivity.showGroupChatWithSubject(getActivity(), remoteUris, subject, 2);
							} else {
								// start new chat with one target

								if (chatLoaderMode == 3) {
									// open in SMS
									ChatActivity.startChatWithThread(getActivity(), remoteUris.get(0), -10, null);
								} else if (chatLoaderMode == 4 && builder.rowMode == 3) {
									ChatActivity.startChatWithThread(getActivity(), remoteUris.get(0), -10, null);
								} else {
									ChatActivity.startChat(getActivity(), remoteUris.get(0));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fill the history list model using the underlying history entries.
	 */
	final synchronized void loadHistory() {
		// Returns without work when detached, leaving isLoading unchanged. The rest runs with the
		// fragment monitor held, so loads never overlap.
		Activity activity = getActivity();
		if (activity != null) {

			// Clearing both MMS caches first makes items bound later in this run query fresh
			// snippets and unread counts.
			MmsCaches.getSnippetCache().clear();
			MmsCaches.getUnreadCountCache().clear();
			historyQuery.loadConfig();

			Log.log(new Object[] { "ChatHistoryActivity: loadHistory" });

			long startTimeInMs = System.currentTimeMillis();

			isLoading = true;
			try {
				String[] blockedEntries = null;
				try {
					RcsMessagingService chatService = (RcsMessagingService) OblafenController.getInstance()
							.getService("chat");
					// If the blocked list cannot be read, it stays null and no entries are
					// filtered out.
					blockedEntries = chatService != null ? chatService.getBlockedList() : null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				AppSettings config = BeamApp.getConfig();
				if (config != null && config.smsEnabled) {
					SmsAddressCache.getInstance().init(activity.getContentResolver());
					nativeSmsUnreadCounts = MmsSmsHelper.getUnreadMsgCountMap(activity);
					nativeMmsUnreadCounts = MmsSmsHelper.getUnreadMmsCountMap(activity, config.groupMmsEnabled);
				}

				String localUri = OblafenController.getInstance().getLocalUserUri();
				unreadChatMsgCounts = HistoryHandler.getUnreadCountMap(activity.getContentResolver(), localUri);
				List chatHistory;
				List groupHistory;
				List mmsEntries;

				// Loaded for the chatLoaderMode read at this moment. A toggle during the load
				// affects only the next run.
				List entries = historyQuery.getAllHistory(activity, chatLoaderMode);

				chatHistory = new ArrayList(30);

				// respect the filters
				if (chatLoaderMode == 3) {
					groupHistory = new ArrayList(0);
				} else {
					groupHistory = HistoryHandler.getAllGroupChatEntries(getActivity().getContentResolver(),
							localUri);
				}

				// load group SMS conversations
				mmsEntries = new ArrayList(0);
				if (config != null && config.groupMmsEnabled && AddressbookUtil.isDefaultSmsAppEnabled(getActivity())) {
					mmsEntries = MessagingManager.peekInstance().getGroupConversations();
				}

				Iterator entryIter = groupHistory.iterator();
				while (entryIter.hasNext()) {
					GroupChatEntry entry = (GroupChatEntry) entryIter.next();
					Log.log("ChatHistoryScreen: loadHistory: xxxxxxxxxxx entry.groupSessionId = ", entry.groupSessionId,
							", entry.remoteUri=", entry.remoteUri);
				}
				// Reloaded on every run so that group rows opened later find their current
				// participants.
				groupParticipants = HistoryHandler.getGroupParticipantsMap(activity.getContentResolver(), localUri);
				filterHistory(entries, chatHistory);

				// For each blocked URI, only the first chat entry with an equal remoteUri is
				// removed before moving on to the next blocked URI.
				if (blockedEntries != null) {
					try {
						int numBlockedEntries = blockedEntries.length;
						for (int j = 0; j < numBlockedEntries; j++) {
							String entry = blockedEntries[j];
							int chatCount = chatHistory.size();
							boolean found = false;
							for (int i = 0; i < chatCount; i++) {
								HistoryEntry historyEntry = (HistoryEntry) chatHistory.get(i);
								if (entry != null && entry.equals(historyEntry.remoteUri)) {
									chatHistory.remove(historyEntry);
									found = true;
								}
								if (found)
									break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Log.logDebug("ChatHistoryScreen: loadHistory: size after blacklist: chatHistorys = ",
						chatHistory.size(), " groupHistorys = ", groupHistory.size(), " groupSms = ",
						mmsEntries.size());
				// The unread count is written only when positive, so an entry with none keeps its
				// previous value. The timestamp is the latest group message time in milliseconds,
				// or the group's creation date while it has none.
				for (int index = groupHistory.size() - 1; index > -1; --index) {
					GroupChatEntry entry = (GroupChatEntry) groupHistory.get(index);
					int unreadCount = getGroupChatUnreadCount(entry.groupSessionId);
					if (unreadCount > 0) {
						entry.unreadCount = String.valueOf(unreadCount);
					}
					long timeInMs = HistoryHandler.getLatestGroupDate(activity.getContentResolver(),
							entry.groupSessionId, localUri);
					Log.log("ChatHistoryScreen: loadHistory: xxxxxxxxxxx timeStamp = ",
							new Date(timeInMs).toString());
					entry.timestamp = timeInMs != -1 ? timeInMs : entry.creationDate;
				}
				// Append order does not matter, since the merged list is sorted by
				// historyComparator right after.
				historyItems = new ArrayList();
				ListIterator iterator = chatHistory.listIterator();
				while (iterator.hasNext()) {
					HistoryEntry historyEntry = (HistoryEntry) iterator.next();
					ChatHistoryItem historyItem = new ChatHistoryItem(historyEntry);
					historyItems.add(historyItem);
				}
				for (Object historyEntry : groupHistory) {
					ChatHistoryItem historyItem = new ChatHistoryItem((GroupChatEntry) historyEntry);
					historyItems.add(historyItem);
				}
				for (Object mmsEntry : mmsEntries) {
					ChatHistoryItem historyItem = new ChatHistoryItem((Conversation) mmsEntry);
					historyItems.add(historyItem);
				}
				Collections.sort(historyItems, historyComparator);
				int count = historyItems.size();
				// Each item is bound separately. One that fails is printed and left in the list
				// unbound.
				for (int i = 0; i < count; i++) {
					try {
						((ChatHistoryItem) historyItems.get(i)).bind(activity, this);
					} catch (Exception iex) {
						iex.printStackTrace();
					}
				}
				Log.logDebug("ChatHistoryScreen: loadHistory: genericHistorys size=", historyItems.size());

				// The adapter update runs on the UI thread with the activity captured at the start
				// of this load.
				getActivity().runOnUiThread(new UpdateHistoryAdapterRunnable(this, activity));
				Log.logDebug("ChatHistoryScreen: PERF1= load content: ",
						System.currentTimeMillis() - startTimeInMs);
				loadRetries = 0;
			} catch (Exception e) {
				e.printStackTrace();
				// retry a limited number of times
				if (loadRetries < 2) {
					loadRetries++;
					scheduleLoadHistory(500);
				} else {
					loadRetries = 0;
				}
			} finally {
				isLoading = false;
			}
		}
	}

	/**
	 * Copy SMS, MMS and Chat messages into the provided List parameter but
	 * ignore junk entries.
	 */
	public void filterHistory(List dbEntries, List outEntries) {

		// A null input list leaves outEntries untouched. An exception stops copying but keeps the
		// entries already added.
		if (dbEntries != null) {
			try {
				for (Iterator iterator = dbEntries.iterator(); iterator.hasNext();) {
					HistoryEntry entry = (HistoryEntry) iterator.next();
					Log.log(
							"ChatHistoryActivity: filterHistory: isOutgoing=" + entry.isOutgoing + " id ",
							entry.rowId, ", extra ", entry.isJunk, ",  entry.type =", entry.type,
							" entry.content2=", entry.content2);

					// Junk entries are skipped before the type check, so no type can bring them
					// into the list.
					if (entry.isJunk) {
						Log.log("ChatHistoryActivity: filterHistory: found unexpected junk message: ",
								entry.rowId);
						continue;
					}

					if (entry.type == HistoryEntry.TYPE_CHAT || entry.type == HistoryEntry.TYPE_SMS
							|| entry.type == HistoryEntry.TYPE_MMS || entry.type == HistoryEntry.TYPE_NATIVE) {

						Log.log("ChatHistoryActivity: filterHistory: 2 isOutgoing=" + entry.isOutgoing
								+ " id ", entry.rowId, ", extra ", entry.isJunk, ", entry.content2=", entry.content2,
								", entry.type =", entry.type);
						// Content matching a fixed marker string (case-insensitive) is replaced
						// with the localized MMS label, but only when errorCode is 10.
						if (entry.errorCode == 10
								&& "~?534532#~MMS".equalsIgnoreCase(entry.content)) {
							entry.content = getString(R.string.chat_history_mms);
						}
						outEntries.add(entry);

					} else if (entry.type == HistoryEntry.TYPE_GROUP_CHAT
							&& entry.sns == 10) {
						// group SMS entry
						Log.log("ChatHistoryActivity: filterHistory: detecte group SMS");
						outEntries.add(entry);
					}
				}

				Log.log("ChatHistoryActivity: filterHistory: chatHistory size=",
						outEntries == null ? 0 : outEntries.size());
				for (Object changedEntry : outEntries) {
					Log.log("ChatHistoryActivity: filterHistory: chatHistory =",
							outEntries == null ? 0 : outEntries.size(), " entry.remoteUri = ",
							((HistoryEntry) changedEntry).remoteUri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only entries that isChatOnlyEntry accepts, in inbox mode 2, count chat messages alone. All
	 * others add the SMS and MMS counts for rowId, cast to int.
	 */
	int getItemUnreadCount(ChatHistoryItem item) {
		HistoryEntry entry = item.historyEntry;
		if (smsIntegrationMode == 2) {
			if (isChatOnlyEntry(entry)) {
				return getUnreadChatMsgCount(entry.remoteUri);
			} else {
				return getUnreadMsgAndSmsCount(entry.remoteUri, (int) entry.rowId);
			}
		} else {
			return getUnreadMsgAndSmsCount(entry.remoteUri, (int) entry.rowId);
		}
	}

	boolean isChatOnlyEntry(HistoryEntry entry) {
		// Example: inbox mode 2, loader 4 and sns 5 gives true, while sns 10 gives false. A null
		// entry is chat-only whenever both mode checks pass.
		return smsIntegrationMode == 2
				&& (chatLoaderMode == 4 || chatLoaderMode == 1)
				&& (entry == null || entry.sns != 10);
	}

	/**
	 * Decide whether delete options are offered in the context menu.
	 *
	 * @return true if delete options should be enabled in context menu.
	 */
	private boolean canShowDeleteOptions(HistoryEntry entry) {
		boolean canShowDeleteOptions = true;

		// Below KitKat the delete option is always offered. From KitKat on, only the default SMS
		// app can write to the SMS provider, so entries with a nonzero rowId require that status.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Log.log(new Object[] { "ChatHistoryScreen: showDeleteOptions, not kikat, show delete button" });
		} else {
			Log.log("ChatHistoryScreen: showDeleteOptions, entry.rowId=", entry.rowId);

			if (entry.rowId != 0) {
				Log.log(new Object[] { "ChatHistoryScreen: showDeleteOptions, sms conversation" });
				if (SignInChecker.isDefaultSmsApp(getActivity())) {
					Log.log(new Object[] { "ChatHistoryScreen: showDeleteOptions, sms default app activated" });
				} else {
					canShowDeleteOptions = false;
				}
			}
		}
		return canShowDeleteOptions;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Menu item ids are the option indexes: 0 opens the row, and 1 deletes it.
		// onContextItemSelected relies on that order.
		ArrayAdapter adapter = getHistoryAdapter();
		ListView tableView = (ListView) getView().findViewById(android.R.id.list);
		Log.logDebug("ChatHistoryScreen: onCreateContextMenu: v == list ? ", v == tableView);

		if (v == tableView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			ChatHistoryItem chatHistoryItem = (ChatHistoryItem) adapter.getItem(info.position);

			String[] menuOptions;

			// MMS rows get no header title. Group rows get the generic title.
			if (chatHistoryItem.fromMms) {
				menuOptions = new String[] { getActivity().getString(R.string.chat_history_menu_item1),
						getActivity().getString(R.string.chat_history_menu_item2) };
			} else if (chatHistoryItem.fromGroupChat) {
				menu.setHeaderTitle(getActivity().getString(R.string.chat_history_context_menu_title));
				menuOptions = new String[] { getActivity().getString(R.string.chat_history_menu_item1),
						getActivity().getString(R.string.chat_history_menu_item2) };
			} else {
				HistoryEntry historyEntry = chatHistoryItem.historyEntry;

				if (historyEntry.type == HistoryEntry.TYPE_SMS
						|| historyEntry.type == HistoryEntry.TYPE_CHAT) {
					menu.setHeaderTitle(getContactDisplayName(historyEntry.remoteUri, historyEntry.remoteDisplayName));
				} else if (historyEntry.type == HistoryEntry.TYPE_GROUP_CHAT) {
					menu.setHeaderTitle(getActivity().getString(R.string.chat_history_context_menu_title));
				}

				if (canShowDeleteOptions(historyEntry)) {
					menuOptions = new String[] { getActivity().getString(R.string.chat_history_menu_item1),
							getActivity().getString(R.string.chat_history_menu_item2) };
				} else {
					menuOptions = new String[] { getActivity().getString(R.string.chat_history_menu_item1) };
				}
			}

			// Saved before the items are added, for use by onContextItemSelected.
			contextMenuPosition = info.position;
			for (int i = 0; i < menuOptions.length; i++) {
				menu.add(Menu.NONE, i, i, menuOptions[i]);
			}
		}
	}

	/**
	 * Get the display name for a contact from an URI.
	 */
	String getContactDisplayName(String remoteUri, String androidUri) {
		String displayName;
		// For "tel:invalid", the second argument, which callers pass as the display name, is
		// returned without lookup. When no contact is found, the localized unknown label is used.
		if ("tel:invalid".equals(remoteUri) && androidUri != null) {
			displayName = androidUri;
		} else {
			Contact contact = lookupContact(remoteUri, androidUri);
			if (contact == null) {
				displayName = getActivity().getString(R.string.contact_unknown);
			} else {
				displayName = contact.displayName;
			}
		}
		return displayName;
	}

	Contact lookupContact(String remoteUri, String androidUri) {
		boolean fromCache = false;
		Contact contact;

		// The shared cache is keyed by remote URI. Only successful lookups are stored, so an
		// unknown number queries the content resolver each time.
		contact = BeamApp.getContactCache().get(remoteUri);
		if (contact == null) {
			contact = ContactHelper.getContactByAndroidUri(getActivity()
					.getContentResolver(), new Uri(remoteUri, androidUri));
			// Update the contact cache if found
			if (contact != null) {
				BeamApp.getContactCache().put(remoteUri, contact);
			}
		} else {
			fromCache = true;
		}

		Log.log("ChatHistoryScreen: getContact: contact=", contact != null ? contact.displayName : null,
				", foundInCache=", fromCache);

		return contact;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.logDebug("ChatHistoryScreen: onContextItemSelected: item: ", item);
		int id = item.getItemId();
		ArrayAdapter adapter = getHistoryAdapter();
		// Without an adapter, nothing happens, though the method still returns true.
		if (adapter != null) {
			if (id == 0) {
				onListItemClick(null, null, contextMenuPosition, 0);
			} else if (id == 1) {
				ChatHistoryItem chatHistoryItem = (ChatHistoryItem) adapter.getItem(contextMenuPosition);

				// MMS threads are deleted at once with no dialog. Group and plain entries go
				// through a confirmation dialog first.
				if (chatHistoryItem.fromMms) {
					Conversation mmsEntry = chatHistoryItem.mmsContact;
					MessagingManager.peekInstance().deleteThread(mmsEntry.getThreadId());
				} else if (chatHistoryItem.fromGroupChat) {
					confirmDeleteGroupConversation(chatHistoryItem);
				} else {
					confirmDeleteConversation(chatHistoryItem, false);
				}
			}
		}
		return true;
	}

	/**
	 * Display a dialog asking the user if they're sure, then delete the
	 * group conversation.
	 */
	private void confirmDeleteGroupConversation(ChatHistoryItem item) {
		Log.log("ChatHistoryScreen", ": deleteConversation GroupChatEntry entry.remoteUri = ",
				item.groupChatEntry.remoteUri);

		String text = getActivity().getString(R.string.chat_history_del_sel_group);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.chat_history_delete));
		builder.setMessage(text);
		builder.setCancelable(false);
		builder.setPositiveButton(getActivity().getString(R.string.chat_history_delete),
				new LeaveGroupChatClickListener(this, item));
		builder.setNegativeButton(getActivity().getString(R.string.bottom_bar_back),
				new DismissClickListener2(this));
		builder.create().show();
	}

	/**
	 * Display a dialog asking the user if they're sure, then delete the
	 * history.
	 *
	 * @param allNonGroup
	 *            selects the "delete all blocked" confirmation text
	 */
	private void confirmDeleteConversation(ChatHistoryItem item, final boolean allNonGroup) {
		Log.log("ChatHistoryScreen", ": AtaDeleteDetection : deleteConversation HistoryEntry entry.remoteUri = ",
				item.historyEntry.remoteUri);

		// In this fragment it is called only with allNonGroup false, so the text depends on
		// whether the item comes from a group chat.
		boolean isGroup = item.fromGroupChat;
		final String text;
		if (allNonGroup) {
			text = getActivity().getString(R.string.chat_history_del_all_blocked);
		} else {
			if (isGroup) {
				text = getActivity().getString(R.string.chat_history_del_sel_group);
			} else {
				text = getActivity().getString(R.string.chat_history_del_all);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.chat_history_delete));
		builder.setMessage(text);
		builder.setCancelable(false);
		builder.setPositiveButton(getActivity().getString(R.string.chat_history_delete),
				new ConfirmDeleteClickListener(this, item, allNonGroup));
		builder.setNegativeButton(getActivity().getString(R.string.bottom_bar_back),
				new CancelClickListener2(this));
		builder.create().show();
	}

	/**
	 * Delete a conversation.
	 *
	 * @param delAll
	 *            True to delete the read entries of the remote user instead of
	 *            the whole user history
	 */
	void deleteHistoryEntry(ChatHistoryItem item, final boolean delAll) {
		// Order matters: the stores are deleted first, then the host is told, then the row is
		// removed from the adapter and the list redrawn, and finally every notification of the app
		// is cancelled.
		HistoryEntry delEntry = item.historyEntry;

		Log.log("ChatHistoryScreen", ": AtaDeleteDetection : deleteHistory delEntry.remoteUri = ",
				delEntry.remoteUri);

		ArrayAdapter adapter = getHistoryAdapter();

		String localUri = OblafenController.getInstance().getLocalUserUri();

		if (delEntry.type == HistoryEntry.TYPE_CHAT
				|| HistoryEntry.TYPE_SMS == delEntry.type
				|| delEntry.type == HistoryEntry.TYPE_MMS || delEntry.type == HistoryEntry.TYPE_NATIVE) {

			// The flag true deletes only read-once entries of the remote user. The flag false
			// deletes that user's whole history plus the matching SMS thread.
			if (delAll) {
				HistoryHandler.deleteReadOnceEntriesForUser(getActivity().getContentResolver(),
						delEntry.remoteUri, localUri);
			} else {
				// only remove records of the selected remote user
				HistoryHandler.deleteUserHistory(getActivity().getContentResolver(), localUri,
						delEntry.remoteUri);
				deleteSmsConversation(delEntry.remoteUri);
			}

		} else if (delEntry.type == HistoryEntry.TYPE_GROUP_CHAT) {
			// Group entries are deleted by their content2 value, the same field used as the
			// session id when opening them.
			HistoryHandler.deleteHistoryForUser(getActivity().getContentResolver(), localUri,
					delEntry.content2);
		}

		MessagingManager.peekInstance().deleteThreadEntry(delEntry);

		callback.onRowChanged();

		adapter.remove(item);
		adapter.notifyDataSetChanged();

		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	private void deleteSmsConversation(String remoteuri) {
		if (BeamApp.getConfig().smsEnabled) {

			Log.log("ChatHistoryScreen: deleteSmsConversation: remoteUri=", remoteuri);

			// The thread id is resolved from the remote URI. When none is found, no SMS messages
			// are deleted.
			String threadid = SmsAddressCache.getInstance().getThreadIdFromUri(
					OblafenController.getOblafenClient(), getActivity().getContentResolver(), remoteuri);

			if (threadid != null) {
				MmsSmsHelper.deleteThreadMessages(getActivity().getContentResolver(), threadid);
			}
		}
	}

	@Override
	public void onNewGroupChat(String sessionId, String subject, String[] composers, int leaveOptions) {
	}

	@Override
	public void onGroupChatEntryUpdated(GroupChatEntry entry) {
	}

	private int getUnreadChatMsgCount(String remoteUri) {
		// A null map, a missing key or a lookup error all give zero.
		if (unreadChatMsgCounts != null) {
			try {
				Integer storedCount = (Integer) unreadChatMsgCounts.get(remoteUri);
				int unreadChatMsg = 0;
				if (storedCount != null) {
					unreadChatMsg = storedCount.intValue();
				}

				Log.log("ChatHistoryScreen", ": getUnreadMsgCount unreadChatMsg = ");

				return unreadChatMsg;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Example on the native-map path: 2 chat, 3 SMS and 1 MMS unread give 6. Any exception returns
	 * the value reached so far, which is zero.
	 */
	private int getUnreadMsgAndSmsCount(String remoteUri, int threadId) {

		int unreadCount = 0;
		try {
			int unreadChatMsg;
			if (unreadChatMsgCounts != null) {
				Integer storedCount = (Integer) unreadChatMsgCounts.get(remoteUri);
				if (storedCount != null) {
					unreadChatMsg = storedCount.intValue();
				} else {
					unreadChatMsg = 0;
				}
			} else {
				unreadChatMsg = 0;
			}

			if (smsMmsUnreadCounts == null) {
				int unreadSmsCount = getNativeSmsUnreadCount(remoteUri, threadId);
				int unreadMmsCount = getNativeMmsUnreadCount(remoteUri, threadId);

				Log.log("ChatHistoryScreen",
						": getUnreadMsgAndSMSCount: remoteUri=", remoteUri, ", threadId=", threadId,
						", unreadChatMsg = ", unreadChatMsg, ", unreadSmsCount= ", unreadSmsCount,
						", unreadMmsCount= ", unreadMmsCount);

				unreadCount = unreadChatMsg + unreadSmsCount + unreadMmsCount;
			} else {
				int smsMmsUnreadCount = MmsSmsHelper.getUnreadCountForThread(getActivity(),
						threadId);

				Log.log("ChatHistoryScreen",
						": getUnreadMsgAndSMSCount: remoteUri=", remoteUri, ", threadId=", threadId,
						", unreadChatMsg = ", unreadChatMsg, ", smsMmsUnreadCount=", smsMmsUnreadCount);

				unreadCount = unreadChatMsg + smsMmsUnreadCount;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return unreadCount;
	}

	/**
	 * Get the native SMS unread count using thread ID.
	 */
	private int getNativeSmsUnreadCount(String remote, long threadId) {
		int unreadCount = 0;
		AppSettings config = BeamApp.getConfig();
		if (config != null && config.smsEnabled) {
			try {
				if (nativeSmsUnreadCounts != null) {
					Uri uri = new Uri(remote);

					String displayNumber = uri.getUsername();
					// The SMS map is keyed by the thread id as a String, so thread 42 is looked up
					// as "42".
					Integer storedCount = (Integer) nativeSmsUnreadCounts.get(String.valueOf(threadId));
					if (storedCount != null) {
						unreadCount = storedCount.intValue();
					}

					Log.log("ChatHistoryScreen: getNativeSMSUnreadCount: remoteUri=", remote, ", threadId=",
							threadId, ", unreadCount=", unreadCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return unreadCount;
	}

	/**
	 * Get the native MMS unread count using thread ID.
	 */
	private int getNativeMmsUnreadCount(String remoteUri, int threadId) {
		if (BeamApp.getConfig().smsEnabled) {
			int unreadCount = 0;
			try {
				if (nativeMmsUnreadCounts != null) {
					Uri uri = new Uri(remoteUri);
					String displayNumber = uri.getUsername();
					// The int thread id is boxed to an Integer key, so a map keyed by the String
					// "42" would not match thread 42.
					Integer storedCount = (Integer) nativeMmsUnreadCounts.get(threadId);
					if (storedCount != null) {
						unreadCount = storedCount.intValue();
					}

					Log.log("ChatHistoryScreen: getNativeMMSUnreadCount: phoneNumber=",
							displayNumber, ", threadId=", threadId, ", unreadCount=", unreadCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return unreadCount;
		}
		return 0;
	}

	private int getGroupChatUnreadCount(String sessionId) {
		// Returns zero while offline. Combined with the positive-only write in loadHistory, a
		// group entry keeps its earlier unreadCount value.
		if (OblafenController.isOnline()) {
			try {
				int count = HistoryHandler.getUnreadGroupCount(getActivity().getContentResolver(),
						sessionId, OblafenController.getInstance().getLocalUserUri());
				return count;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	@Override
	public void onPresenceChanged(boolean presenceChanged, Uri uri, int personnelContribCount) {
	}

	@Override
	public void onBuddiesChanged(Buddy[] buddies) {
		Log.log(new Object[] { "ChatHistoryScreen: onBuddiesChanged: buddies count=" + buddies.length });

		// The buddy array is only logged. The posted runnable decides what to redraw.
		UIController.getUiHandler().post(new NotifyAdapterRunnable(this));

	}

	public Context getCallbackContext() {
		return null;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public int getDefaultMode() {
		return 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.log(new Object[] { "ChatHistoryScreen onPause" });

		// Removes exactly the two listeners that onResume added.
		OblafenController.getInstance().getListener().removeIsComposingListener((IsComposingListener) this);
		OblafenController.getInstance().getListener().removeGroupChatListener((RcsGroupChatListener) this);
	}

	@Override
	public void onIndexChanged(int index) {
	}

	@Override
	public void onConfirmed(boolean primaryUserIsResponsible) {
		// Acts only when all three hold. Conversation is initialised with the view's context
		// before the banner is redrawn.
		if (primaryUserIsResponsible && rootView != null && AddressbookUtil.isDefaultSmsAppEnabled(getActivity())) {
			Conversation.init(rootView.getContext());

			updateSmsEnableBanner(rootView);
		}
	}

	public boolean isScreenActive() {
		return true;
	}

	public void registerMmsObserver(Context context) {
		try {
			if (mmsObserver == null) {
				unregisterMmsObserver(context);
			}
			Log.log("ChatHistoryScreen", " registerMmsObserver");
			// new Handler() binds to the calling thread's looper, here the main thread from
			// onStart. Change notifications for the URI and its descendants reach the observer on
			// that thread.
			mmsObserver = new MmsObserver(this, new Handler());
			context.getContentResolver().registerContentObserver(
					android.net.Uri.parse("content://mms-sms/conversations?simple=true"), true, mmsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterMmsObserver(Context context) {
		Log.log("ChatHistoryScreen", " unregisterMmsObserver");
		try {
			if (mmsObserver != null) {
				context.getContentResolver().unregisterContentObserver(mmsObserver);
				// Clearing the field makes repeated unregister calls do nothing.
				mmsObserver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWatchersChanged(Watcher[] watchers) {
	}

	@Override
	public void finishImmediately() {
	}

	@Override
	public void onIsComposingUpdate(String id, String senderUri, String displayName, boolean iscomposing) {
		Log.log("ChatHistoryScreen: Composing:  onIsComposingUpdate: sessionId = ", id,
				", senderUri =", senderUri, ", displayName =", displayName,
				", isComposing=", iscomposing);

		// The composing state is applied on the UI handler thread with the sender and flag
		// captured here.
		UIController.getUiHandler().post(
				new ApplyMessageUpdateRunnable(this, senderUri, displayName, iscomposing));
	}

	@Override
	public void onComposing(String contributionId, String[] composerNames) {
		Log.log("ChatHistoryScreen: Composing:  onComposing: contribId = ", contributionId,
				", composers size =", composerNames != null ? composerNames.length : 0);
		// Group composer names are applied on the UI thread, keyed by contribution id.
		getActivity().runOnUiThread(new SetGroupComposersRunnable(this, contributionId, composerNames));
	}

	@Override
	public void onGroupMessage(String sessionId, String remoteUri, String displayName, String content,
			String messageId, int type) {
	}

	@Override
	public void onParticipantChange(String sessionId, String uri, int changeType, int state) {
	}

	@Override
	public void onConnectivityChange(String sessionId, int state) {
	}

	@Override
	public void onChatMessageFailed(String remoteUri, String messageId, int errorCode) {
	}

	@Override
	public void onChatMessageSucceeded(String remoteUri, String messageId) {
	}

	@Override
	public void onDisplayReady() {
	}

	@Override
	public void onContactListModified() {
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	void updateSmsEnableBanner(View view) {
		View msgArea = view.findViewById(R.id.sms_enable_msg_area);
		TextView primaryText = (TextView) view.findViewById(R.id.sms_enable_msg);

		// Three outcomes. As default SMS app, not dismissed, a fault id of 0 hides the banner and
		// any other id shows the sign-in failure text. As a non-default app with the preference
		// and inbox enabled, the default-app prompt is shown. Every other case hides it.
		boolean isSmsDefaultApp = SignInChecker.isDefaultSmsApp(view.getContext());

		boolean showEnableBar = isSmsDefaultApp == false
				&& PreferencesController.isShowSMSEnableBar(getActivity());
		boolean inboxEnabled = AddressbookUtil.isDefaultSmsAppEnabled(view.getContext());

		if (isSmsDefaultApp == true && smsEnableBannerDismissed == false) {
			int faultId = BeamApp.getInstance().getSmsFaultId();
			Log.logDebug("ChatHistoryScreen: toggleSmsEnable: faultId=", faultId);

			if (faultId == 0) {
				msgArea.setVisibility(View.GONE);
			} else {
				primaryText.setText(String.format(getString(R.string.signin_failed_sms),
						getString(R.string.app_name)));
				msgArea.setVisibility(View.VISIBLE);

				// The fault banner opens the sign-in error handler on tap, and its delete control
				// uses the dismiss listener.
				view.findViewById(R.id.sms_enable_msg_area).setOnClickListener(signInErrorClickListener);
				view.findViewById(R.id.sms_enable_delete).setOnClickListener(
						smsEnableDismissListener);
			}
		} else if (showEnableBar == true && inboxEnabled == true) {

			primaryText.setText(getString(R.string.pref_sms_default_msg, getString(R.string.app_name)));
			msgArea.setVisibility(View.VISIBLE);

			view.findViewById(R.id.sms_enable_msg_area).setOnClickListener(smsDefaultClickListener);
			view.findViewById(R.id.sms_enable_delete).setOnClickListener(smsDefaultDismissListener);
		} else {
			msgArea.setVisibility(View.GONE);
		}
	}
}
