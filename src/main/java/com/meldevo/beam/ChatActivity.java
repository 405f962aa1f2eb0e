/*
 * Runs the chat screen for one-to-one chats, RCS group chats and MMS group threads. The static
 * builders pack intent extras, and handleIntent reads them in onCreate to fill two shared state
 * objects: groupChatBundle for group sessions and chatBundle (a SendModeController) for single
 * chats. Almost every method branches on groupChatBundle.isInitialized(). onCreate sets up the
 * views and the chat mode, onStart registers the service listeners and runs onStartWithService,
 * onResume refreshes the screen, and onStop removes the listeners again. Service callbacks post
 * task objects to handler instead of changing views themselves, and history arrives from
 * LoadChatHistoryTask through postHistoryUpdate.
 */
package com.meldevo.beam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.chat.ChatLoader;
import com.meldevo.beam.chat.ChatLoaderListener;
import com.meldevo.beam.receiver.CallEventListener;
import com.meldevo.beam.receiver.NetworkStateReceiver;
import com.meldevo.beam.receiver.OblafenReceiverHandler;
import com.meldevo.beam.views.AudioFiletransferView;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ChatBottomBarView;
import com.meldevo.beam.views.ChatBottomBarView.ChatBottomCommands;
import com.meldevo.beam.views.ChatBottomBarView.NoParticipantsInGroupChatExecption;
import com.meldevo.beam.views.ChatRowAdapter;
import com.meldevo.beam.views.ChatTopBarView;
import com.meldevo.beam.views.ChatTopBarView.ChatTopBarCommands;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.EmoticonFragmentNew;
import com.meldevo.beam.views.PagerTab;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.beam.views.VoiceNoteView;
import com.meldevo.core.MmsSmsHelper;
import com.meldevo.core.SmsAddressCache;
import com.meldevo.core.SmsMessage2;
import com.meldevo.mms.SignInChecker;
import com.meldevo.mms.data.ChatViewListener;
import com.meldevo.mms.data.Conversation;
import com.meldevo.mms.data.ConversationIdResolver;
import com.meldevo.mms.transaction.MessagingNotification;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.views.OverlapListView;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.FeatureFlags;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.sync.AddressbookUtil;
import com.meldevo.tool.SmartMmsDbObserver;
import com.meldevo.utils.Log;
import com.meldevo.utils.VCardUtils;
import com.meldevo.utils.ViewUtils;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListService;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsMessagingService;
import oblafen.config.AppSettings;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.HistoryListener;
import oblafen.im.IMParticipant;
import oblafen.im.IsComposingListener;
import oblafen.im.SessionListener;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.vcard.VCard;

/**
 * Listener registration is spread over the lifecycle: the history, session, composing and group
 * chat listeners plus the MMTel session listener are added in onStart and removed in onStop;
 * NetworkStateReceiver is added in onCreate and removed in onDestroy; the sliding menu callbacks a
 * and b are set once in onCreate.
 */
public class ChatActivity extends OblafenFragmentActivity implements View.OnClickListener,
		com.jeremyfeinstein.slidingmenu.lib.i, com.jeremyfeinstein.slidingmenu.lib.k, ChatLoaderListener, CallEventListener,
		ChatBottomCommands, ChatTopBarCommands, ChatViewListener,
		ActionCallback, RcsGroupChatListener, HistoryListener,
		SessionListener, IsComposingListener, MMtelSessionListener {

	/**
	 * Public because other views reach the composer through it; voiceNoteView gets it in onCreate,
	 * and sendSmsMessage writes failed text back into its composer.
	 */
	public ChatBottomBarView bottomBar;
	/**
	 * Only created in onStartWithService, and only for a single chat with a non-null chatUri, so
	 * it stays null for group chats; sendSmsMessage's single-chat branch and checkSmsDrafts
	 * dereference it.
	 */
	ChatLoader chatComposer;
	
	/**
	 * Its bottom margin is what the panel toggles change: 0 reveals the emoticon or voice note
	 * panel, and a negative panel height pushes the panel off screen.
	 */
	RelativeLayout bottomBarLayout;
	VoiceNoteView voiceNoteView;
	/**
	 * Checked by onBackPressed and onKeyDown so that Back closes an open panel before leaving the
	 * screen.
	 */
	boolean voiceNoteShown;
	
	boolean emoticonShown;
	RelativeLayout hiddenContentLayout;
	
	/**
	 * Used as negative bottom margins and as slide distances when the emoticon and voice note
	 * panels are hidden or shown.
	 */
	int emoticonHeight;
	int voiceNoteHeight;
	/**
	 * Given in dp and converted by dpToPx in the animated voice note close; at density 2.0 it
	 * becomes (int)(2.0 * 221 + 0.5) = 442 px.
	 */
	static int voiceNoteSlideDistance = 221;

	EmoticonFragmentNew emoticonFragment;
	ChatTopBarView topBar;
	/**
	 * Single-chat state: chatUri is the remote party, and refreshCapabilities fills contactUri,
	 * threadUri, remoteUri and fallbackUri from capability lookups against it.
	 */
	SendModeController chatBundle;
	/**
	 * Group-chat state; when isInitialized() is false, the screen behaves as a single chat driven
	 * by chatBundle.
	 */
	GroupChatBundle groupChatBundle;
	/**
	 * Stays null until history has been bound; onHistoryEntryUpdated sets forceReload instead of
	 * posting an update while it is null, and onDestroy purges its bitmaps and drops it.
	 */
	ChatRowAdapter rowAdapter;

	SlidingMenu slidingMenu;
	/**
	 * Carries both bundles across a configuration change through getLastNonConfigurationInstance,
	 * so onCreate reuses them instead of parsing the intent again.
	 */
	private ChatState savedState;

	/**
	 * Compared by identity in updateSendModeFromList, which skips this entry when picking the most
	 * recent chat message.
	 */
	HistoryEntry lastHistoryEntry;

	/**
	 * Read from EXTRA_SNS_THREAD_ID in onCreate and handed to ChatLoader in onStartWithService.
	 */
	String snsThreadId;

	boolean pendingLayoutFlag = false;
	/**
	 * Passed to handleUndeliveredMessages when showUndeliveredDialog is called with true.
	 */
	List undeliveredEntries;
	/**
	 * Set when an entry update arrives before rowAdapter exists, so that a later load rebuilds the
	 * list instead of losing the update.
	 */
	boolean forceReload;

	/**
	 * Starts at 0 (Configuration.ORIENTATION_UNDEFINED), so the first configuration change that
	 * reports a real orientation recomputes the sliding menu width.
	 */
	private int lastOrientation;

	/**
	 * Set by pickContactToShare and read by the 427 branch of onActivityResult as the pre-fill
	 * text for the picked contact's chat.
	 */
	private String pendingRemoteUri;
	/**
	 * Set by pickContactForEntry; the 428 branch of onActivityResult sends its content as a file
	 * to the picked contact.
	 */
	private HistoryEntry pendingEntry;
	/**
	 * Makes checkSmsDrafts run at most once per activity instance, so a restored draft is not
	 * written over later edits.
	 */
	private boolean smsDraftsChecked;
	
	private int pendingValue;
	/**
	 * Dismissed and cleared in onDestroy so that a dialog registered through setActiveDialog does
	 * not outlive the window.
	 */
	private Dialog activeDialog;
	/**
	 * True only when the launching intent carries the FloatingChatWindow extra; Back then opens
	 * the history tab instead of running the usual back handling.
	 */
	private boolean handleBackKey;

	/**
	 * Shared with topBar and keyed by remote URI string; getContactDisplayName fills a map of this
	 * shape with Contact values on a miss.
	 */
	HashMap contactCache;
	private final boolean dismissed = false;
	boolean historyLoading = false;
	/**
	 * -1 means no saved position; onStop and onPause store the first visible row, and
	 * refreshAdapter clears both values back to -1.
	 */
	int savedScrollPosition = -1;
	int savedScrollOffset = -1;
	/**
	 * 0 means not yet read. onCreate takes it from the saved bundle, then from the intent, with 1
	 * as the default; 2 makes onCreate create a new group chat session and then switch to 1.
	 */
	private int chatAction = 0;
	/**
	 * Registered in onStart and unregistered in onStop, both under the same !finishing check, so
	 * that each registration has a matching removal.
	 */
	private final UserPresentReceiver userPresentReceiver = new UserPresentReceiver(this);
	/**
	 * Shown only by deleteEntries when several entries are removed in the background, and
	 * dismissed in finishSendAsSms.
	 */
	private ProgressDialog progressDialog;
	/**
	 * -1 means no fragment overlay; showFragment stores the caller's request code, and dismissing
	 * or removing the fragment resets it.
	 */
	private int fragmentRequestCode = -1;
	/**
	 * Holds at most one undelivered-message popup; showMessageUndeliveredDialog dismisses the
	 * previous one before showing a new one.
	 */
	private Dialog undeliveredDialog;
	/**
	 * Added to SmartMmsDbObserver in onResume and removed in onPause, so database change callbacks
	 * only arrive while the screen is in the foreground.
	 */
	private final SmartMmsDbObserver.Callback dbCallback = new ChatMmsDbChangeListener(this);
	private static String enrichedCallUriExtra = "remote_uri_enriched_call";

	private final int modeNone = 0;
	private final int modeSmsOnly = 1;
	private final int modeGroup = 2;

	/**
	 * While true, scheduleSmsRefresh skips posting another SmsDataChangedTask.
	 */
	boolean smsDataLoading = false;
	
	/**
	 * Base single-chat intent: the remote URI, the sns value and an explicit non-group flag;
	 * handleIntent's single-chat branch reads EXTRA_SNS into chatBundle.lastStatus.
	 */
	public static Intent buildChatIntent(Context context, Uri remoteUri, int sns) {
		Intent intent = new Intent(context, ChatActivity.class);
		// The cast picks the putExtra(String, Parcelable) overload, so the URI is stored as a
		// parcelable and read back as one.
		intent.putExtra("EXTRA_URI", (Parcelable) remoteUri);
		intent.putExtra("EXTRA_SNS", sns);
		intent.putExtra("EXTRA_IS_GROUP_CHAT", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * The value passed as sessionId is stored as EXTRA_PRE_FILL_MESSAGE, and handleIntent copies
	 * it into chatBundle.sessionId.
	 */
	public static Intent buildChatIntentWithMessage(Context context,
			Uri remoteUri, int sns, String sessionId) {
		Intent intent = buildChatIntent(context, remoteUri, sns);
		intent.putExtra("EXTRA_PRE_FILL_MESSAGE", sessionId);
		return intent;
	}

	/**
	 * A null or empty session id, together with a URI list, makes handleIntent start a new group
	 * chat from the list; otherwise the session id selects an existing one. EXTRA_SNS is always -1
	 * here.
	 */
	public static Intent buildGroupChatIntent(Context context, ArrayList uris, String sessionId) {
		Log.log("ChatActivity: getGroupChatIntent: participants = ", (uris != null)?uris.size():0, " sessionId = ", sessionId);
		
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putParcelableArrayListExtra("EXTRA_GROUP_URI", uris);
		intent.putExtra("EXTRA_SESSION_URI", sessionId);
		intent.putExtra("EXTRA_SNS", -1);
		intent.putExtra("EXTRA_IS_GROUP_CHAT", true);
		// Marks intents built from the floating chat window by its simple class name; onCreate
		// turns the marker into handleBackKey.
		if(context.getClass().getSimpleName().equals("FloatingChatWindow")){
			intent.putExtra("FloatingChatWindow", "FloatingChatWindow");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * With a session id present, handleIntent accepts the group chat through the group chat
	 * service as soon as the activity starts.
	 */
	public static Intent buildAcceptGroupChatIntent(Context context, ArrayList uris, String sessionId) {
		Intent intent = buildGroupChatIntent(context, uris, sessionId);
		intent.putExtra("EXTRA_ACCEPT_GROUP_CHAT_ON_START", true);
		return intent;
	}

	/**
	 * The thread id goes in twice: as a long it selects the MMS group branch of handleIntent, and
	 * as a string it becomes snsThreadId for the ChatLoader.
	 */
	public static void openMmsThread(Context context, long threadId) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("EXTRA_MMS_GROUP_THREAD", threadId);
		intent.putExtra("EXTRA_SNS_THREAD_ID", Long.toString(threadId));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void startGroupChat(Context context, ArrayList uris, String sessionId) {
		context.startActivity(buildGroupChatIntent(context, uris, sessionId));
	}

	public static void startGroupChatNewTask(Context context, ArrayList uris, String sessionId) {
		Intent intent = buildGroupChatIntent(context, uris, sessionId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * A null session id plus a subject makes handleIntent build a new group from uriList; callers
	 * that pass action 2 make onCreate create the session at once.
	 */
	public static void showGroupChatWithSubject(
		Context context,
		final ArrayList uriList, 
		String subject,
		int action
	){
		Log.log("ChatActivity: showGroupChatWithSubject: participants = ", uriList!=null?uriList.size():0, " subject = ", subject);
		
		Intent intent = ChatActivity.buildGroupChatIntent(context, uriList, null);
		intent.putExtra("EXTRA_SUBJECT", subject);
		intent.putExtra("EXTRA_ACTION", action);
		context.startActivity(intent);
	}
	
	/**
	 * The files are added to the group in onCreate, right after the session is created (action 2)
	 * or once an existing group bundle is initialized.
	 */
	public static void sendFilesToGroupChat(Context context, final ArrayList uriList, String[] files, int action) {
		
		Intent intent = ChatActivity.buildGroupChatIntent(context, uriList, null);
		intent.putExtra("EXTRA_FILE_TO_SEND", files);
		intent.putExtra("EXTRA_ACTION", action);
		context.startActivity(intent);
	}

	/**
	 * No participant list is given, so the session id alone has to identify an existing group
	 * chat.
	 */
	public static void sendFilesToRemote(Context context, String sessionId, String[] files, int action) {
		
		Intent intent = ChatActivity.buildGroupChatIntent(context, (ArrayList)null, sessionId);
		intent.putExtra("EXTRA_FILE_TO_SEND", files);
		intent.putExtra("EXTRA_ACTION", action);
		context.startActivity(intent);
	}
	
	/**
	 * EXTRA_SHARE_SCREEN makes onStartWithService post RefreshRunnable after 700 ms. An invalid
	 * number only shows a toast and starts nothing.
	 */
	public static void showShareScreen(Context context, Uri remoteUri, int sns) {
		
		if(isValidNumber(remoteUri)){
			final Intent intent = buildChatIntent(context, remoteUri, sns);
			intent.putExtra("EXTRA_SHARE_SCREEN", true);
			context.startActivity(intent);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Same as the share screen, but EXTRA_VOICE_SCREEN posts UpdateStateRunnable after 700 ms.
	 */
	public static void showVoiceScreen(Context context, Uri remoteUri, int sns) {
		
		if(isValidNumber(remoteUri)){		
			final Intent intent = buildChatIntent(context, remoteUri, sns);
			intent.putExtra("EXTRA_VOICE_SCREEN", true);
			context.startActivity(intent);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}	
	}

	public static void startChat(Context context, Uri remoteUri) {
		if(isValidNumber(remoteUri)){
			context.startActivity(buildChatIntent(context, remoteUri, -1));
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A null thread id leaves EXTRA_SNS_THREAD_ID unset, so snsThreadId is null in onCreate.
	 */
	public static void startChatWithThreadId(Context context, Uri uri, String threadId){
		if(isValidNumber(uri)){
			Intent intent = buildChatIntent(context, uri, -1);
			if(threadId != null){
				intent.putExtra("EXTRA_SNS_THREAD_ID", threadId);
			}
			context.startActivity(intent);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}		
	}
	
	public static void startChatWithPreFill(Context context, Uri remoteUri,
			String sessionId) {
		if(isValidNumber(remoteUri)){
			context.startActivity(buildChatIntentWithMessage(context, remoteUri, -1,
					sessionId));
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}		
	}

	public static void showWithPreFillMessage(Context context, Uri remoteUri, int sns, String sessionId){

		if(isValidNumber(remoteUri)){		
			final Intent intent = buildChatIntentWithMessage(context, remoteUri, sns, sessionId);
			Log.logDebug("ChatActivity: showWithPreFillMessage: intent below");
			Log.logIntent(intent);
			context.startActivity(intent);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}		
	}	
	
	public static void startChatForSns(Context context, Uri remoteUri, int sns) {
		if(isValidNumber(remoteUri)){
			context.startActivity(buildChatIntent(context, remoteUri, sns));
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}
	}

	public static void startChatWithThread(Context context, Uri remoteUri,
			int sns, String snsThreadId) {
		
		if(isValidNumber(remoteUri)){
			Intent intent = buildChatIntent(context, remoteUri, sns);
			intent.putExtra("EXTRA_SNS_THREAD_ID", snsThreadId);
			context.startActivity(intent);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start the chat from a context that is not an activity.
	 */
	public static void startChatNewTask(Context context, Uri remoteUri, int sns) {
		if(isValidNumber(remoteUri)){		
			final Intent intent = buildChatIntent(context, remoteUri, sns);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(context.getClass().getSimpleName().equals("FloatingChatWindow")){
				intent.putExtra("FloatingChatWindow", "FloatingChatWindow");
			}
			context.startActivity(intent);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * MULTIPLE_TASK opens a separate task, and the remote username under enrichedCallUriExtra
	 * makes onCreate start a file transfer of type 5 to that number.
	 */
	public static void startChatEnriched(Context context, Uri remoteUri, int sns) {
		if(isValidNumber(remoteUri)){		
			final Intent intent = buildChatIntent(context, remoteUri, sns);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.putExtra(enrichedCallUriExtra, remoteUri.getUsername());
			if(context.getClass().getSimpleName().equals("FloatingChatWindow")){
				intent.putExtra("FloatingChatWindow", "FloatingChatWindow");
			}
			context.startActivity(intent);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.smsactivity_invalid_phone),
					Toast.LENGTH_LONG).show();
		}	
	}

	
	/**
	 * A URI counts as valid only when its username is longer than one character: "5" fails and
	 * "12" passes. Any exception, a null uri included, also yields false.
	 */
	public static boolean isValidNumber(Uri uri){
		boolean rv = true;
		try{
			Log.logDebug("ChatActivity: checkValidNumber=", uri);
			String phoneNumber = uri.getUsername();
			if (phoneNumber.length() <= 1) {
				rv = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			rv = false;
		}		
		return rv;
	}
	
	@Override
	public boolean supportsSwipe() {
		return true;
	}
	
	/**
	 * The chat rows live in the view with android.R.id.list from the inflated layout.
	 */
	final ListView getChatListView() {
		return (ListView) findViewById(android.R.id.list);
	}

	/**
	 * Builds the views, restores or creates the bundles, resolves the chat mode and wires the
	 * click listeners. If the intent cannot be handled, it falls back to the system SMS app and
	 * finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("ChatActivity: onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new_extended);
		
		OblafenController.notifyUserAction();
		
		final ListView chatList = getChatListView();
		// Only the OverlapListView subclass supports disabling overscroll, so other list types are
		// left alone.
		if(chatList instanceof OverlapListView){
			((OverlapListView) chatList).disableOverscroll();
		}
		
		setupScrollListener();

		// configure the SlidingMenu
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
		
		slidingMenu.setMode(SlidingMenu.RIGHT);
		// Each cast selects one overload of the sliding menu's registration method, so the
		// activity is registered once for each callback interface.
		slidingMenu.a((com.jeremyfeinstein.slidingmenu.lib.k) this);
		slidingMenu.a((com.jeremyfeinstein.slidingmenu.lib.i) this);
		
		// leave 150dp of the chat visible next to the opened menu
		slidingMenu.setBehindWidth(getWindowManager().getDefaultDisplay().getWidth()
				- TimeFormatter.dpToPx(this, 150.0F));

		if(getIntent().hasExtra("FloatingChatWindow")){
			handleBackKey = true;
		}else{
			handleBackKey = false;
		}
		applyTheme();

		snsThreadId = getIntent().getStringExtra("EXTRA_SNS_THREAD_ID");
		
		contactCache = new HashMap();
		topBar = (ChatTopBarView)(findViewById(R.id.top_bar_view));
		topBar.setNameCache(contactCache);
		bottomBar = (ChatBottomBarView)(findViewById(R.id.bottom_bar_view));
		
		bottomBarLayout = (RelativeLayout) findViewById(R.id.chat_bottom_bar);
		voiceNoteView = (VoiceNoteView) findViewById(R.id.voice_note_view);
		voiceNoteView.setBottomBar(bottomBar);
		voiceNoteShown = false;
		
		// The layout listener watches bottomBar layout passes, which feed the emoticon panel
		// handling.
		bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ChatEmoticonLayoutListener(this));
		
		// Non-null only after a configuration change, when the previous instance handed its
		// ChatState over.
		savedState = (ChatState) getLastNonConfigurationInstance();
		if (savedState == null) {
			Log.log("ChatActivity: onCreate: savedState == null");
			groupChatBundle = new GroupChatBundle(this);
			chatBundle = new SendModeController();
			
			// add the bundle and state to the savedState
			savedState = new ChatState();
			savedState.session = groupChatBundle;
			savedState.sendModeController = chatBundle;

			// handleIntent can fail on a malformed intent. The catch then finishes at once, after
			// opening the SMS app when a phone number was supplied, and returns so that nothing
			// below touches half-built state.
			try{
				handleIntent(savedInstanceState);
			}catch(Throwable e){
				e.printStackTrace();
				String phoneNumber = getIntent().getStringExtra("phone_number");
				if(!TextUtils.isEmpty(phoneNumber)){
					openSmsApp(phoneNumber);
				}
				finish();
				return;
			}

			// An initialized group bundle gets its session state and participants loaded before
			// the mode is chosen.
			if (groupChatBundle.isInitialized()) {
				loadGroupChatInfo();
			}

		} else {
			Log.log("ChatActivity: onCreate: savedState != null");
			groupChatBundle = savedState.session;
			chatBundle = savedState.sendModeController;
		}

		Log.log("ChatActivity: onCreate: groupChatBundle = ",
				groupChatBundle, ", threadID=", snsThreadId);

		// Must run after the bundles are settled, because it reads groupChatBundle to pick the top
		// and bottom bar modes.
		setupChatMode();
		topBar.loadSelectedBuddy(savedInstanceState, getIntent());

		// setup the view listeners
		// the top bar's History, else the side menu's
		ViewUtils.setClickListenerChecked(findViewById(R.id.go_to_chat_histroy_btn), this);
		ViewUtils.setClickListenerChecked(bottomBar.findViewById(R.id.go_to_chat_histroy_btn), this);
		
		// A missing bundle cannot be recovered, so the saved state is dropped to keep it from
		// being reused and the screen closes.
		if (groupChatBundle == null || chatBundle == null) {
			Log.logDebug("ChatActivity: onCreate: inconsistent state! groupChatBundle or chatBundle is null");

			savedState = null;
			finishImmediately();
		}

		// When a saved bundle exists but has no EXTRA_ACTION, getInt returns 1, so the intent's
		// action is then never consulted.
		if (savedInstanceState != null) {
			chatAction = savedInstanceState.getInt("EXTRA_ACTION", 1);
		}

		if (chatAction == 0) {
			chatAction = getIntent().getIntExtra("EXTRA_ACTION", 1);
		}

		final String[] filesToSend = getIntent().getStringArrayExtra("EXTRA_FILE_TO_SEND");
		// Creates the group session, then rewrites the intent to action 1 with the new session id
		// so that a recreated activity reopens this session instead of creating another.
		if(chatAction == 2){
			Log.logDebug("ChatActivity: onCreate: create new group chat session!!!!!!");
			
			try {
				bottomBar.createGroupChatSession(groupChatBundle.getSubject(), false, null);
				final String sessionId = groupChatBundle.getSessionId();
				
				chatAction = 1;
				Intent it = getIntent();
				
				it.putExtra("EXTRA_ACTION", 1);
				it.putExtra("EXTRA_SESSION_URI", sessionId);
				it.putExtra("EXTRA_IS_GROUP_CHAT", true);
				setIntent(it);
				
				if(filesToSend != null)
					sendFilesToGroup(filesToSend);					
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else{
			// Without a new session, files are sent only when the group bundle already refers to a
			// session.
			if(groupChatBundle.isInitialized() && filesToSend != null){
				sendFilesToGroup(filesToSend);
			}
		}
		
		final ImageView sideVoiceView = (ImageView)findViewById(R.id.chat_side_voice);
		// The side call button shows the Wi-Fi icon when Wi-Fi calling is active and the voice
		// icon otherwise; onCallEvent repeats this choice later.
		if(TimeFormatter.isWiFiCallingActive())
			sideVoiceView.setImageResource(R.drawable.icon_chat_side_wifi_call_sel);
		else
			sideVoiceView.setImageResource(R.drawable.icon_chat_side_voice_sel);
		
		NetworkStateReceiver.addListener(this);
		
		voiceNoteView.init();
		sideVoiceView.setOnClickListener(this);
		findViewById(R.id.chat_side_video).setOnClickListener(this);
		findViewById(R.id.chat_side_add_participant).setOnClickListener(this);
		findViewById(R.id.chat_side_group_settings).setOnClickListener(this);
		findViewById(R.id.chat_side_delete).setOnClickListener(this);
		findViewById(R.id.chat_side_block).setOnClickListener(this);
		findViewById(R.id.chat_side_contact).setOnClickListener(this);
		findViewById(R.id.chat_side_contacts).setOnClickListener(this);
		findViewById(R.id.chat_side_settings).setOnClickListener(this);
		
		hiddenContentLayout = (RelativeLayout)findViewById(R.id.chat_bottom_bar_hidden_content);
		
		// The block entry stays only when remoteNotJoyn is true and TimeFormatter.isBbFlagOff()
		// holds; refreshOperations applies the same rule again for single chats.
		if(!chatBundle.remoteNotJoyn || !TimeFormatter.isBbFlagOff()){
			findViewById(R.id.chat_side_block).setVisibility(View.GONE);
		}
		
		// A non-empty enriched-call extra starts a file transfer of type 5 to that number,
		// converted to a SIP URI; failures are only logged.
		if (getIntent().getExtras().getString(enrichedCallUriExtra) != null && !getIntent().getExtras().getString(enrichedCallUriExtra).equals("")) {

			ArrayList<Uri> ftUris = new ArrayList<Uri>();
			try{
				ftUris.add(new Uri(ContactHelper.formatToSipUri(getIntent().getExtras().getString(enrichedCallUriExtra))));
				FileTransferActivity.startTransfer(this, ftUris, 5, false, null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only replaces the stored intent; later getIntent() readers such as onStartWithService see
	 * the new extras, but the bundles built in onCreate are not rebuilt.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Only group chats save the action and the session id; handleIntent falls back to the saved
	 * EXTRA_SESSION_URI when the intent has none.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.log("ChatActivity: onSaveInstanceState");
				
		if(groupChatBundle.isInitialized()){
			outState.putInt("EXTRA_ACTION", chatAction);
			outState.putString("EXTRA_SESSION_URI", groupChatBundle.getSessionId());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.log("ChatActivity: onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Each file is added on its own, so a failure on one is logged and the rest are still sent.
	 */
	private void sendFilesToGroup(String[] files){
	
		if(files != null){
			
			for(int i=0; i<files.length; i++){				
				try {
					OblafenController
					 .getInstance()
					 .getFt2Service()
					 .addFileToGroupChat(
							groupChatBundle.getSessionId(), 
							files[i]
					);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
				
	}
	
	/**
	 * Returns early unless the group bundle is set up and the service is ready. A connectivity
	 * state of 1 marks the bundle ready, and refreshOperations then accepts the chat once and
	 * clears the flag.
	 */
	private void loadGroupChatInfo() {
		
		if (!groupChatBundle.isInitialized() || !BeamApp.isServiceReady()) {
			return;
		}

		Log.log("ChatActivity: loadGroupChatInfo: initialized=",
				groupChatBundle.hasSessionId(), ", sessionId=",
				groupChatBundle.getSessionId());

		if (groupChatBundle.hasSessionId()) {
			
			try {
				RcsGroupChatInfo info = groupChatBundle.getRcsGroupChatInfo();
				if (info != null) {
					final int connectivityState = info.connectivityState;
					Log.log("ChatActivity: loadGroupChatInfo: session state=", connectivityState);
					if (connectivityState == 1) {
						groupChatBundle.ready = true;
					}
				}
				refreshGroupChatSettings();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		Log.log("ChatActivity: onResume");
		super.onResume();
		
		if(!finishing){		
			applyTheme();
			showUndeliveredDialog(false);
			hideOverlayBar();
			refreshOperations(true);
			OblafenReceiverHandler.clearPendingEntries();
			refreshUnreadBadge();
			topBar.onActivityResume();
			bottomBar.onResume();
			clearNotification();
			// applyTheme clears the changed flag first, so this second call only runs when the
			// settings changed again in between.
			if(SettingsCustomiseJoynAppActivity.isChanged()){
				applyTheme();
			}
			markMmsAsRead();
			setCurrentThreadConversation();
			
			SmartMmsDbObserver.addLister(dbCallback);
			hiddenContentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A particular skin resource value selects the themed chat background; every other skin gets
	 * the default home background.
	 */
	private void applyTheme(){
		try{
			SettingsCustomiseJoynAppActivity.clearChanged();
			
			if(getString(R.string.skin).equals("res_vodafone")){
				ThemeWrapper.applyChatBackground(this, findViewById(R.id.chat_layout_new_erea), R.drawable.bg_red);
			}else{
				findViewById(R.id.chat_layout_new_erea).setBackgroundResource(R.drawable.home_bg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Log.log("ChatActivity: onPause");
	
		super.onPause();
		bottomBar.onClose(isFinishing());
		voiceNoteView.onPause();
		savedScrollPosition = getChatListView().getFirstVisiblePosition();
		
		markMmsAsRead();
		MessagingNotification.setActiveThread(-2L);
		SmartMmsDbObserver.removeListener(dbCallback);
	}

	/**
	 * Passes !isEnded(), so an ended group chat hides the add-participant entry;
	 * setAddParticipantVisibility also applies the config switches.
	 */
	private void updateAddParticipantVisibility(){
		
		if (topBar != null && groupChatBundle != null && groupChatBundle.isInitialized() || groupChatBundle.isEnded()){
			setAddParticipantVisibility(null, !groupChatBundle.isEnded());
		}
	}
	
	/** Create menu components. */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.chat_menu, menu);
		return true;
	}

	/**
	 * Toggles the sliding menu instead of showing an options menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent(true);
		} else {
			slidingMenu.showMenu(true);
		}
		
		return false;
	}
	
	private void goToContacts(){
		HomeActivityPager.startTab(this, PagerTab.PagerTabType.TAB_CONTACTS);
		finish();
	}

	/**
	 * Works only when online, and picks the unblock or the block dialog from the current blocked
	 * state of chatUri; RefreshChatRunnable is handed to the dialog.
	 */
	private void blockOrUnblockUser() {
		try {
			if (OblafenController.isOnline()) {
				final String remoteUri = chatBundle.chatUri.getUri();
				if (OblafenController.getInstance().getMessagingService().isBlockedUri(remoteUri)) {
					BeamDialog.showUnblockUserDialog(
							(Context) this, 
							remoteUri,
							chatBundle.capabilities.displayName, 
							(Runnable) new RefreshChatRunnable(this)
					);
				} else {
					BeamDialog.showBlockDialog(this,
							remoteUri,
							chatBundle.capabilities.displayName,
							new RefreshChatRunnable(this)
					);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On KitKat and later the message explains SMS deletion: if this app is the default SMS app
	 * but not signed in, it adds a note; if it is not the default, it says SMS cannot be deleted.
	 */
	private void showDeleteHistoryDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String message = getString(R.string.chat_del_history_desc);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			if(AddressbookUtil.isDefaultSmsAppEnabled(getContext())){
				if(!SignInChecker.isSignedIn(getContext())){
					message += "\n\n" + String.format(getString(R.string.chat_del_history_sms_not_default), getString(R.string.app_name));				
				}			
			}else{
				message += "\n\n" + getString(R.string.chat_del_history_cannot_del_sms);
			}
		}
		
		builder.setTitle(getString(R.string.chat_del_history_title));
		builder.setMessage(message);
		builder.setPositiveButton(
			getString(R.string.chat_del_history_confirm_delete),
			new DeleteHistoryClickListener(this)
		);
		builder.setNegativeButton(getString(R.string.dialog_cancel),
				new CancelClickListener(this));

		builder.create().show();
	}
	
	/**
	 * The thread id found for the URI is passed as the delete selection; with SMS disabled or no
	 * thread found, nothing is deleted.
	 */
	void deleteSmsConversation(String remoteUri){
		
		if(BeamApp.getConfig().smsEnabled){
		
			Log.log("ChatHistoryScreen: deleteSmsConversation: remoteUri=", remoteUri);
			String where = SmsAddressCache.getInstance().getThreadIdFromUri(OblafenController.getOblafenClient(), getContentResolver(), remoteUri);
			if (where != null) {
				MmsSmsHelper.deleteThreadMessages(getContentResolver(), where);
			}
		}
	}

	/**
	 * The entry shows only if the caller wants it and both groupChatEnabled and
	 * addParticipantEnabled are on; with visibility true but addParticipantEnabled false it
	 * becomes GONE. A non-null view searches that view's tree instead of the activity's.
	 */
	public void setAddParticipantVisibility(View view, boolean visibility) {
		
		Log.log("ChatActivity: setAddParticipantVisibility");
		if (visibility && BeamApp.getConfig().groupChatEnabled && BeamApp.getConfig().addParticipantEnabled) {
			visibility = true;
		} else {
			visibility = false;
		}

		int vis = visibility ? View.VISIBLE : View.GONE;

		Log.log("ChatActivity: setAddParticipantVisibility vis1=", vis);
		
		final View v = view != null ? view.findViewById(R.id.chat_side_add_participant) :
			findViewById(R.id.chat_side_add_participant);
		
		ViewUtils.setVisibilityChecked(v, vis);
	}

	/**
	 * Reloads group info, then reruns the start-up service work and a full refresh, which also
	 * reloads history, because connectivity affects capabilities and session state.
	 */
	@Override
	public void onNetworkChanged() {
		
		Log.log("ChatActivity: onServiceReady");
		
		if(groupChatBundle != null && groupChatBundle.initialized){
			loadGroupChatInfo();
		}
		
		try{
			if(groupChatBundle != null && chatBundle != null){
				onStartWithService();
				refreshOperations(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Registers the history, call, session, composing and group listeners before
	 * onStartWithService, so events raised while it runs are not missed. Any failure closes the
	 * screen at once.
	 */
	@Override
	public void onStart() {
		Log.log("ChatActivity: onStart");
		super.onStart();
		
		if(!finishing){		
			try{
				OblafenController.getInstance().getListener()
					.addListener((HistoryListener)this);
				VoiceCallHandler.getInstance().addSessionListener(
						(MMtelSessionListener) this);
				OblafenController.getInstance().getListener()
					.addListener((SessionListener) this);
				OblafenController.getInstance().getListener()
					.addListener((IsComposingListener)this);
				OblafenController.getInstance().getListener()
					.addListener((RcsGroupChatListener)this);

				onStartWithService();
				registerUserPresentReceiver();
			} catch (Exception e) {
				e.printStackTrace();
				finishImmediately();
			}
		}
	}
	
	/**
	 * Rows bound while the keyguard was up were not marked read. Once the user is present they are
	 * bound again, so they are.
	 */
	final void setUserPresent(boolean present){
		if(present && rowAdapter != null){
			rowAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Must be paired with unregisterUserPresentReceiver in onStop; Android throws
	 * IllegalArgumentException when an unregistered receiver is removed.
	 */
	private void registerUserPresentReceiver(){
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(userPresentReceiver, filter);
	}
	
	private void unregisterUserPresentReceiver(){
		unregisterReceiver(userPresentReceiver);
	}
	
	/**
	 * Stops the loader, sends a composing-stopped notice, saves the first visible row and its
	 * pixel offset, tells the buddy list service a single chat stopped, removes every listener
	 * added in onStart and releases the audio players.
	 */
	@Override
	public void onStop() {
		Log.log("ChatActivity: onStop");
		super.onStop();
		
		if(chatComposer != null){
			chatComposer.onStop();
		}
		
		if(!finishing){
			bottomBar.sendComposingNotification(false);
			savedScrollPosition = getChatListView().getFirstVisiblePosition();
			View v = getChatListView().getChildAt(0);
			// An empty list has no first child, so the offset falls back to 0.
			savedScrollOffset = (v == null) ? 0 : v.getTop();
	
			if(groupChatBundle.initialized == false){
				
				final BuddyListService buddyListService = OblafenController.getInstance().getBuddyListService();
				if(buddyListService != null){
					buddyListService.notifyActivityStopped(
						1,
						chatBundle.chatUri.getUri()
					);
				}
			}
			VoiceCallHandler.getInstance().removeSessionListener(this);
			OblafenController.getInstance().getListener()
				.removeListener((SessionListener) this);
			OblafenController.getInstance().getListener()
				.removeListener((IsComposingListener)this);
			OblafenController.getInstance().getListener()
				.removeListener((HistoryListener)this);
			OblafenController.getInstance().getListener()
				.removeListener((RcsGroupChatListener)this);
			
			unregisterUserPresentReceiver();
			topBar.cancelCallDurationTask();
			if(isFinishing() && topBar != null){
				topBar.clearViews();
			}
			AudioFiletransferView.MyAudioPlayer.getInstance().releaseAll();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			NetworkStateReceiver.removeListener(this);
			if(rowAdapter != null){
				rowAdapter.purgeAllBitmaps();
				rowAdapter.clearContactCache();
				rowAdapter = null;
			}
			if(activeDialog != null){
				activeDialog.dismiss();
				activeDialog = null;
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Main screen refresh. With the service ready it accepts a pending group chat once, refreshes
	 * group settings and revives ended groups; then it optionally reloads history, looks up the
	 * call session for chatUri and sets the side menu items by mode and capability.
	 */
	final void refreshOperations(boolean resetDiscardFlag) {

		long t0 = System.currentTimeMillis();
		
		if(BeamApp.isServiceReady()){
			
			if (groupChatBundle.ready) {
				// ready is cleared before accepting, so the accept call is made at most once for
				// each time loadGroupChatInfo sets the flag.
				groupChatBundle.ready = false;
				if (groupChatBundle.hasSessionId()) {
					OblafenController
						.getInstance()
						.getGroupChatService()
						.acceptGroupChat(groupChatBundle.getSessionId());
					
				}
			}
			
			if (groupChatBundle.isInitialized()) {
				refreshGroupChatSettings();
				
				// An ended group is refreshed; if the refresh shows it running again, the whole
				// group UI is rebuilt through refreshGroupChatEntry.
				if(groupChatBundle.isEnded()){
					groupChatBundle.refresh();
					
					if(!groupChatBundle.isEnded()){
						refreshGroupChatEntry();
					}
				}
				
			}

			topBar.refreshBuddySpecificContent();
			updateAddParticipantVisibility();
		}

		if (resetDiscardFlag) {
			loadHistory();
		}

		if (chatBundle.chatUri != null) {
			chatBundle.mmtelSession = VoiceCallHandler.getInstance()
					.findSessionByRemoteUri(chatBundle.chatUri.getUri());
		}

		// Video needs the config switch, the local service capability 24576, a threadUri found by
		// refreshCapabilities with the same mask, and an active connection.
		final boolean videoCallCap = OblafenController.getInstance().hasServiceCap(24576);
		final boolean videoCallOp = TimeFormatter.isVideoCallEnabled() && videoCallCap
				&& chatBundle.threadUri != null
				&& OblafenController.isConnected();

		ViewUtils.setVisibilityChecked(
			findViewById(R.id.chat_side_video),
			videoCallOp ? View.VISIBLE : View.GONE
		);
		
		ViewUtils.setVisibilityChecked(
			findViewById(R.id.chat_side_voice),
			groupChatBundle.isInitialized() ? View.GONE : View.VISIBLE
		);
		
		// The block entry only applies to single chats, and it uses the same two conditions that
		// onCreate checks.
		ViewUtils.setVisibilityChecked(
			findViewById(R.id.chat_side_block),
			(!groupChatBundle.isInitialized() && chatBundle.remoteNotJoyn && TimeFormatter.isBbFlagOff()) ? View.VISIBLE : View.GONE
		);
		
		ViewUtils.setVisibilityChecked(
			findViewById(R.id.chat_side_contact),
			groupChatBundle.isInitialized() ? View.GONE : View.VISIBLE
		);

		topBar.refreshCallState();
		topBar.refreshUponServiceCapsChanged();
		bottomBar.refreshUponServiceCapsChanged();
		bottomBar.refreshIsComposingArea();
		refreshInfoBanner();

		Log.log("ChatActivity: refreshOperations duration : ", (System.currentTimeMillis() - t0));
	}

	/**
	 * Runs the service-dependent start-up. A single chat gets a new ChatLoader on every call, and
	 * when online the buddy list is told the chat is active, which onStop mirrors. Then it sets
	 * the block text and refreshes capabilities with discovery.
	 */
	private void onStartWithService() {
		  
		if (!groupChatBundle.initialized && chatBundle.chatUri != null) {
			Log.log("ChatActivity: onStartWithService: chatBundle.remoteUri=",
					chatBundle.chatUri, ", threadID=", snsThreadId);
			
			chatComposer = new ChatLoader(this, chatBundle.getChatMode(), this, chatBundle.chatUri, snsThreadId);
			
			if (OblafenController.isOnline()) {
				OblafenController.getInstance().getBuddyListService().notifyActivityStarted(
					1,
					chatBundle.chatUri.getUri()
				);

				// Marks the chat opened on the messaging service only when the IM session start
				// setting matches 0.
				if(OblafenController.getInstance().matchesImSessionStart(0)){
					notifyChatOpened(chatBundle.chatUri.getUri());
				}
			}
		}

		bottomBar.initRcs();

		if (!groupChatBundle.isInitialized()) {
			final RcsMessagingService messagingService = OblafenController.getInstance().getMessagingService();
			if (messagingService != null) {
				if (messagingService.isBlockedUri(chatBundle.chatUri.getUri())) {
					((TextView) findViewById(R.id.chat_side_block_text)).setText(getString(R.string.chat_unblock_user));
				} else {
					((TextView) findViewById(R.id.chat_side_block_text)).setText(getString(R.string.chat_block_user));
				}
			} else {
				Log.log("ChatActivity: onStartWithService: rcsService is not supposed to be null");
			}
		}

		topBar.refreshBuddySpecificContent();
		refreshCapabilities(true);

		// The 700 ms delay gives the capability refresh started above time to complete before the
		// share or voice screen is opened.
		if (getIntent().getBooleanExtra("EXTRA_SHARE_SCREEN", false)) {
			handler.postDelayed(new RefreshRunnable(this), 700L);

		}else if (getIntent().getBooleanExtra("EXTRA_VOICE_SCREEN", false)) {
			handler.postDelayed(new UpdateStateRunnable(this), 700L);

		}
	}

	private void notifyChatOpened(String remoteUri){
		try{
			OblafenController.getInstance().getMessagingService().chatOpened(remoteUri);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens the system SMS composer for the number, in a new task, with CLEAR_TOP and SINGLE_TOP.
	 */
	public void openSmsApp(String number){
		
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setType("vnd.android-dir/mms-sms");
		i.setData(android.net.Uri.parse("sms:" + number));
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	/**
	 * Turns the two external actions into the usual extras, then builds the bundles: an MMS thread
	 * id creates a group bundle from the conversation, the group flag fills groupChatBundle, and
	 * otherwise the sns value and the undelivered-check flag go into chatBundle.
	 */
	private void handleIntent(Bundle savedInstanceState) {
		
		/**
		 * handle person intent
		 */
		final Intent intent = getIntent();
		final String action = intent.getAction(); 
		
		// External senders supply only a phone number, so it is converted to a SIP URI, its
		// capabilities are loaded, and the intent is rewritten to look like one from
		// buildChatIntent.
		if ("com.meldevo.beam.SEND_CHAT_MESSAGE".equals(action)) {
			
			final String phoneNumber = intent.getStringExtra("phone_number");
			Log.logDebug("ChatActivity: person intent detected: intent logged below");
			Log.logIntent(intent);
			
			if(!TextUtils.isEmpty(phoneNumber)){
				final String sipUri = ContactHelper.formatToSipUri(phoneNumber);
				final Uri uri = new Uri(sipUri);
				ContactHelper.loadServiceCaps(uri);
				
				// feed the intents
				intent.putExtra("EXTRA_URI", (Parcelable) uri);
				intent.putExtra("EXTRA_SNS", -1);
				intent.putExtra("EXTRA_IS_GROUP_CHAT", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				setIntent(intent);
			}
		}else if("com.meldevo.beam.SEND_FILE".equals(action)){
			
			final String phoneNumber = intent.getStringExtra("phone_number");
			Log.logDebug("ChatActivity: person intent detected: intent logged below");
			Log.logIntent(intent);

			if(!TextUtils.isEmpty(phoneNumber)){
				final String sipUri = ContactHelper.formatToSipUri(phoneNumber);
				final Uri uri = new Uri(sipUri);
				ContactHelper.loadServiceCaps(uri);
				
				// feed the intents
				intent.putExtra("EXTRA_URI", (Parcelable) uri);
				intent.putExtra("EXTRA_SNS", -1);
				intent.putExtra("EXTRA_IS_GROUP_CHAT", false);
				intent.putExtra("EXTRA_SHARE_SCREEN", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				setIntent(intent);
			}
		}
		
		final boolean isGroupChat = intent.getBooleanExtra("EXTRA_IS_GROUP_CHAT", false);
		final long mmsGroupThreadId = intent.getLongExtra("EXTRA_MMS_GROUP_THREAD", -1L);
		
		if(mmsGroupThreadId != -1L){
			Conversation conversation = Conversation.getForThread(this, mmsGroupThreadId, false);
			groupChatBundle = new GroupChatBundle(getContext(), conversation);
			
		}else if (isGroupChat) {

			String sessionId = intent.getStringExtra("EXTRA_SESSION_URI");
			// A recreated activity may have an intent without a session id, so the saved instance
			// state is tried next.
			if(sessionId == null){
				if(savedInstanceState != null){
					sessionId = savedInstanceState.getString("EXTRA_SESSION_URI");
				} 
			} 

			Log.logDebug("ChatActivity: handleIntent: sessionId = ", sessionId);			
			if(sessionId == null || sessionId.length() == 0){
				
				String subject = intent.getStringExtra("EXTRA_SUBJECT");
				ArrayList uriList = intent.getParcelableArrayListExtra("EXTRA_GROUP_URI");
				
				// A URI list without a session id means a brand-new group chat; initWithSessionId
				// is reached here only with a null or empty id.
				if(uriList != null){
					//create new group chat session
					groupChatBundle.initWithStartingValues(subject, uriList);

				}else{
					groupChatBundle.initWithSessionId(sessionId);
				}
				
			}else{
				groupChatBundle.initWithSessionId(sessionId);
				if(intent.getBooleanExtra("EXTRA_ACCEPT_GROUP_CHAT_ON_START", false)){
					try {
						OblafenController.getInstance().getGroupChatService().acceptGroupChat(sessionId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			
			final int sns = intent.getIntExtra("EXTRA_SNS", -1);
			
			chatBundle.lastStatus = sns;
			// Carries the undelivered check into the new instance: checkUndeliveredMessages sets
			// this extra to true, so a recreated screen does not prompt twice.
			chatBundle.initialized = intent.getBooleanExtra("EXTRA_CHECK_UNDELIVERED_MESSAGES", false);

			Log.logDebug("ChatActivity: handleIntent: isSmsOnlyMode=", chatBundle.rcsEnabled, ", " +
					"chatLoaderMode=", chatBundle.getChatMode(),
					", sns=", sns, ", chatBundle.isUndeliveredCheckPerformed=", chatBundle.initialized);
		}

		// The pre-fill text from EXTRA_PRE_FILL_MESSAGE is stored for every chat type.
		chatBundle.sessionId = intent.getStringExtra("EXTRA_PRE_FILL_MESSAGE");
	}

	/**
	 * An ended group uses top and bottom mode 5 with add-participant hidden; a group pending
	 * creation uses top 3 and bottom 2; any other group uses top 3 and bottom 3; a single chat
	 * uses mode 0 for both.
	 */
	private void setupChatMode(){
		
		if(groupChatBundle.initialized){
			
			if(groupChatBundle.isEnded()){
				topBar.changeMode(5, chatBundle, groupChatBundle, this);
				setupGroupMode();
				setAddParticipantVisibility(null, false);

			}else if(groupChatBundle.isPendingNew()){
				topBar.changeMode(3, chatBundle, groupChatBundle, this);
				setupRcsMode();
			}else{
				topBar.changeMode(3, chatBundle, groupChatBundle, this);
				setupSmsMode();
			}
				
		}else{
			handleSingleChat();
		}
	}

	private void handleSingleChat(){
			
		long t1 = System.currentTimeMillis();
		topBar.changeMode(0, chatBundle, groupChatBundle, this);
		long t2 = System.currentTimeMillis();
		
		bottomBar.setMode(0, chatBundle, groupChatBundle, this);
		long t3 = System.currentTimeMillis();
		
		Log.log("ChatActivity: handleSingleChat : duration 1: ", (t2-t1), " duration2: ", (t3-t2));
	}
	
	/**
	 * Skips setMode when the bar is already in mode 3, so the compose area is not rebuilt
	 * needlessly.
	 */
	private void setupSmsMode() {
		if (bottomBar.getMode() != 3) {
			bottomBar.setMode(3, chatBundle, groupChatBundle, this);
		}
	}

	private void setupRcsMode() {
		bottomBar.setMode(2, chatBundle, groupChatBundle, this);
	}

	private void setupGroupMode() {
		bottomBar.setMode(5, chatBundle, groupChatBundle, this);
		setAddParticipantVisibility(null, false);
	}

	/**
	 * Routes taps from the side menu and the chat views by view id.
	 */
	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		if (id == R.id.chat_side_voice) {
			final AppSettings stackConfig = BeamApp.getConfig();

			Log.log(
				"ChatTopBarView: onClick: chat_voice_call_button : stackConfig.isWiFiCallingEnabled = ", 
				stackConfig.wifiCallingEnabled
			);
			Log.log(
				"ChatTopBarView: onClick: chat_voice_call_button : stackConfig.isHdCallIgnoreCaps = ", 
				stackConfig.hdCallIgnoreCaps
			);
			Log.log(
				"ChatTopBarView: onClick: chat_voice_call_button : stackConfig.isHDVoiceCallEnabled = ", 
				stackConfig.hdVoiceCallEnabled
			);
			
			// Wi-Fi calling wins over HD settings. With hdCallIgnoreCaps, chatUri is dialled
			// without checking capabilities; otherwise HD is used only if refreshCapabilities
			// found a contactUri, and a CS call is placed in every other case.
			if(stackConfig.wifiCallingEnabled){
				try {
					Log.log("ChatTopBarView: onClick: chatBundle.remoteUri.getValue() = ", chatBundle.chatUri.getUri());
					TimeFormatter.placeWiFiOrCSCall(getContext(), chatBundle.chatUri.getUri());
				} catch (CallAlreadyActiveException e) {
					e.printStackTrace();
					UIController.notifyResume();
				} catch (PortalErrorException e) {
					BeamDialog.showServiceUnavailableDialog(getContext());
				}		
			}else if(stackConfig.hdCallIgnoreCaps) {
				Log.log("ChatTopBarView: onClick: chatBundle.remoteUri.getValue() = ", chatBundle.chatUri.getUri());
				if (chatBundle != null && chatBundle.chatUri != null){
					Log.log("ChatTopBarView: onClick: start HD call ignore caps");
					TimeFormatter.placeVoiceCall(UIController.getCurrentActivity(), chatBundle.chatUri);
				}
			} else {
				Log.log("ChatTopBarView: onClick: popup 1 chatBundle = " , chatBundle , " | chatBundle.uriHDVoice = " , chatBundle.contactUri);
				if(stackConfig.hdVoiceCallEnabled && chatBundle != null && chatBundle.contactUri != null){
					Log.log("ChatTopBarView: onClick: start HD call");
					TimeFormatter.placeVoiceCall(UIController.getCurrentActivity(), chatBundle.contactUri);
				}else{
					Log.log("ChatTopBarView: onClick: start CS call");
					TimeFormatter.placeCsCallDirectly((Context) UIController.getCurrentActivity(), chatBundle.chatUri);
				}
			}
			
		} else if (id == R.id.chat_side_video) {
			onVideoCall();

		}  else if (id == R.id.chat_side_add_participant) {
			onAddParticipant();
			// The side menu is closed after entries that open another screen or dialog.
			slidingMenu.toggle();

		} else if (id == R.id.chat_side_group_settings) {
			onShowMembers();
			slidingMenu.toggle();
			
		} else if (id == R.id.chat_side_delete) {
			showDeleteHistoryDialog();
			
		} else if (id == R.id.chat_side_contacts) {
			goToContacts();
			
		} else if (id == R.id.chat_side_contact) {
			
			if (!topBar.isGroupChatActive()) {
			
				if(chatBundle.capabilities.isUnknown){
					TimeFormatter.showNewContactOptions(
						UIController.getCurrentActivity(), 
						chatBundle.capabilities, 
						chatBundle.chatUri
					);
					
				}else{
					ContactCardActivity.start(getContext(), chatBundle.capabilities.uid);
				}
			}
			
		} else if (id == R.id.chat_side_block) {
			blockOrUnblockUser();
			slidingMenu.toggle();
		} else if (id == R.id.chat_side_settings) {
			BeamSettingsActivity.launch(this, false);
			slidingMenu.toggle();
			
		} else if (id == R.id.go_to_chat_histroy_btn) {
			slidingMenu.showContent(true); // Back would only close the open menu
			onBackPressed();
		
		} else if(id == R.id.back_to_call_btn){
			TimeFormatter.openCallScreenDefault(this);
			finish();
		} else if (id == R.id.voice_note_button){
			toggleVoiceNotePanel(true);
		} else if (id == R.id.chat_row_load_more){
			// Posted to handler so that the list changes after the click has returned.
			handler.post(new LoadMoreHistoryTask(this));
		}
	}
	
	@Override
	public void sendSmsMessage(String message) {

		if(groupChatBundle.hasMultipleParticipants()){
			final boolean sent = MessagingManager.peekInstance().sendSmsConversation(groupChatBundle.messageThread, message);
			
			if(!sent){
				bottomBar.composer.setText(message);
			}else{
				scheduleSmsRefresh(300L);
			}
		
		}else{
			chatComposer.sendSms(this, message);	
		}
	}
	
	@Override
	@Deprecated
	public void onResendClicked() {
		Log.log("ChatActivity: onRestartGroupChat: THIS IS DEPRECATED, IT SHOULD NOT BE INVOKED");
	}
	
	@Override
	public void onGroupChatCreated() {
	}
	
	/**
	 * Back handling in order: floating-window mode opens the history tab, then an open fragment is
	 * dismissed, then the menu is closed, then a panel is closed, and only then is the default
	 * back handling run.
	 */
	@Override
	public void onBackPressed() {
		
		Log.log("ChatActivity: onBackPressed: handleBackKey=", handleBackKey);
		
		if (handleBackKey) {
			
			try{
				Intent intent = new Intent(this, HomeActivityPager.class);
				intent.putExtra("EXTRA_TAB", PagerTab.PagerTabType.TAB_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					
				startActivity(intent);
				finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		
		} 
		else if(getCurrentFragment() != null){
			dismissFragmentWithAnimation();
			
		} else if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent(true);
			
		} else if (emoticonShown){
			toggleEmoticonPanel(true);
			
		} else if (voiceNoteShown){
			toggleVoiceNotePanel(true);
			
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Only FileTransferLiftFragment has a top overlay to fade; any other fragment yields null.
	 */
	public View getTopFragmentView(){
		return getCurrentFragment() instanceof FileTransferLiftFragment ?
				((FileTransferLiftFragment) getCurrentFragment()).getOverlayView() : null;
	}
	
	public View getBottomFragmentView(){
		if(getCurrentFragment() instanceof EmoticonFragmentNew){
			return ((EmoticonFragmentNew) getCurrentFragment()).getEmoContainer();
		}else if(getCurrentFragment() instanceof FileTransferLiftFragment){
			return ((FileTransferLiftFragment) getCurrentFragment()).getContainerView();
		}
		return null;
	}
	
	/**
	 * showFragment adds fragments into the android.R.id.content container, so they are looked up
	 * by that container id.
	 */
	public Fragment getCurrentFragment(){
		return getSupportFragmentManager().findFragmentById(getWindow().getDecorView().findViewById(android.R.id.content).getId());
	}
	
	/**
	 * Fades the top view and slides the bottom container down over 200 ms. The slide's listener
	 * runs when the slide ends; a null container starts no slide, so that listener is not called.
	 * The request code is reset straight away.
	 */
	public void dismissFragmentWithAnimation(){
		View topContainer = getTopFragmentView();
		View containerView = getBottomFragmentView();
		
		Animation fadeOut = new AlphaAnimation(1f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(200);
		
		Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.activity_slide_down);
		slideDown.setDuration(200);
		
		slideDown.setAnimationListener(new RefreshAfterAnimationListener(this));
		
		if(topContainer != null){
			topContainer.startAnimation(fadeOut);
		}
		if(containerView != null){
			containerView.startAnimation(slideDown);
		}
		
		fragmentRequestCode = -1;
	}
	
	public void removeFragment(Fragment fragment){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(fragment);
		transaction.commit();
		
		fragmentRequestCode = -1;
	}
	
	/**
	 * commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
	 * onSaveInstanceState, at the cost of losing the add if the state is restored.
	 */
	public void showFragment(Fragment fragment, int requestCode){
		
		clearBottomBarFocus();
		
		if(!isFinishing()){

			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(
					getWindow().getDecorView()
					.findViewById(android.R.id.content).getId(), fragment);
			transaction.commitAllowingStateLoss();		
			
			fragmentRequestCode = requestCode;
		}
	}
	
	public void clearBottomBarFocus(){
		if(bottomBar != null && bottomBar.composer != null){
			bottomBar.composer.clearFocus();
		}	
	}
	
	/**
	 * For groups it refreshes a single participant's capabilities and the bars. For single chats
	 * it reloads capabilities, then looks up one URI for each capability mask: contactUri for HD
	 * voice, threadUri for video, remoteUri for IM, and fallbackUri in steps.
	 */
	final void refreshCapabilities(final boolean refreshCaps) {
		
		if (groupChatBundle.isInitialized()) {
			
			if(BeamApp.getConfig().addParticipantEnabled){
				final List participants = groupChatBundle.getParticipantList();
				if (refreshCaps && participants != null && participants.size() == 1) {
					ContactHelper.refreshServiceCaps((Uri) participants.get(0));
				}
				
				topBar.refreshUponServiceCapsChanged();
				bottomBar.refreshUponServiceCapsChanged();
				
			}else if(BeamApp.getConfig().groupCapsRefreshEnabled){
				topBar.refreshUponServiceCapsChanged();
				bottomBar.refreshUponServiceCapsChanged();
			}
			refreshInfoBanner();
			
		} else {
			
			Log.log("ChatActivity: refreshCapabilities: remoteUri=",
					chatBundle.chatUri, ", discoverCaps=", refreshCaps);
						
			// false skips a new capability discovery and only reloads the stored capabilities, as
			// clearBuddyCapsAndRefresh needs.
			if (refreshCaps) {
				ContactHelper.refreshServiceCaps(chatBundle.chatUri);
			}
			
			ContactHelper.loadServiceCaps(chatBundle.chatUri);

			AppSettings stackConfig = BeamApp.getConfig();
			if(TimeFormatter.isHDVoiceCallEnabled()){
				chatBundle.contactUri = ContactHelper.findUriWithCapability(getContentResolver(),
																			chatBundle.capabilities,
																			chatBundle.chatUri, 
																			36864);				
			}else{
				chatBundle.contactUri = null;
			}
			
			if(TimeFormatter.isVideoCallEnabled()){
				chatBundle.threadUri = ContactHelper.findUriWithCapability(getContentResolver(),
																		   chatBundle.capabilities,
																		   chatBundle.chatUri,
																		   24576);
			}else{
				chatBundle.threadUri = null;
			}

			chatBundle.remoteUri = ContactHelper.findUriWithCapability(getContentResolver(),
																	   chatBundle.capabilities,
																	   chatBundle.chatUri,
																	   64);
			
			chatBundle.remoteNotJoyn = chatBundle.chatUri.hasServiceCap(2048);
			Log.logDebug("ChatActivity: refreshCapabilities: isRcs=",
					chatBundle.remoteNotJoyn, ", uriImSession=", chatBundle.remoteUri);

			if(stackConfig.contactCapsEnabled){
				
				// fallbackUri is found in order: the mask 32 match, then the 8388608 match when
				// HTTP file transfer is available, and finally chatUri itself while the context is
				// usable.
				chatBundle.fallbackUri = ContactHelper.findUriWithCapability(getContentResolver(),
																			 chatBundle.capabilities,
																			 chatBundle.chatUri,
																			 32);

				if(chatBundle.fallbackUri == null && OblafenController.isFtHttpAvailable()){
					chatBundle.fallbackUri = ContactHelper.findUriWithCapability(getContentResolver(),
																				 chatBundle.capabilities,
																				 chatBundle.chatUri,
																				 8388608);
				}
				
				if(chatBundle.fallbackUri == null && UIController.isNonNullContext(this)){
					chatBundle.fallbackUri = chatBundle.chatUri;
				}

			}else{
				chatBundle.fallbackUri = null;
			}
			
			OblafenController.getInstance().hasServiceCap(32);

			// remoteUri is kept only when the capability lookup returned chatUri itself; any other
			// URI is dropped.
			if(!chatBundle.chatUri.equals(chatBundle.remoteUri)){
				chatBundle.remoteUri = null;
			}
			
			// The video entries follow threadUri, which is null when video calling is disabled or
			// no URI has the video mask.
			if(chatBundle.threadUri != null) {
				setViewVisibility(R.id.chat_video_line, View.VISIBLE);
				setViewVisibility(R.id.chat_video_call_button, View.VISIBLE);
			}else{
				setViewVisibility(R.id.chat_video_line, View.GONE);
				setViewVisibility(R.id.chat_video_call_button, View.GONE);
			}

			chatBundle.refreshSendMessageMode();
			topBar.refreshUponServiceCapsChanged();
			bottomBar.refreshSendButtonIcon();
			bottomBar.refreshUponServiceCapsChanged();
			refreshInfoBanner();
			
			Log.log("ChatActivity: refreshCapabilities: chatBundle.uriVideoCall=",
							chatBundle.threadUri, ", chatBundle.uriHDVoice =", chatBundle.contactUri);
		}
	}	

	/**
	 * Chooses the banner text and colour. Groups show it only when isAirplaneModeOn() and
	 * isOnline() hold and the connection state is not 2. Single chats with such a state show the
	 * no-internet or no-connectivity text. Otherwise the may-be-offline warning shows under
	 * config, and the block, contact and blocked-icon UI is updated.
	 */
	final void refreshInfoBanner() {

		try {
			boolean isBlocked = false;
			final View banner = findViewById(R.id.chat_info_banner);
			final TextView offlineTxtView = (TextView)findViewById(R.id.chat_offline_text);
			final OblafenClient nc = OblafenController.getOblafenClient();
			final boolean isAirplaneOn = UIController.isAirplaneModeOn();
			
			if (groupChatBundle.initialized) {
				if (isAirplaneOn && OblafenController.isOnline()) {
					if (nc != null && nc.getConnectionState() != 2) {
						banner.setVisibility(View.VISIBLE);
						offlineTxtView.setVisibility(View.VISIBLE);
						// With no network at all the no-internet text and its colour are used;
						// with a network but no connection the no-connectivity text and a second
						// colour are used.
						if (! TimeFormatter.isNetworkAvailable(this)) {
							offlineTxtView.setText(getString(R.string.beam_dialog_no_internet));
							banner.setBackgroundColor(Color.parseColor("#dd4d4d"));	
							
						} else{
							offlineTxtView.setText(getString(R.string.beam_dialog_no_connectivity));
							banner.setBackgroundColor(Color.parseColor("#e6b665"));
						}
					} else {
						banner.setVisibility(View.GONE);
					}
				} else {
					banner.setVisibility(View.GONE);
				}
			} else if (nc != null && nc.getConnectionState() != 2) {
				if (isAirplaneOn) {
					if (! TimeFormatter.isNetworkAvailable(this)) {
						banner.setVisibility(View.VISIBLE);
						offlineTxtView.setVisibility(View.VISIBLE);
						offlineTxtView.setText(getString(R.string.beam_dialog_no_internet));
						banner.setBackgroundColor(Color.parseColor("#dd4d4d"));
					} else if( OblafenController.isOnline() ){
						banner.setVisibility(View.VISIBLE);
						offlineTxtView.setVisibility(View.VISIBLE);
						offlineTxtView.setText(getString(R.string.beam_dialog_no_connectivity));
						banner.setBackgroundColor(Color.parseColor("#e6b665"));
					}else{
						banner.setVisibility(View.GONE);
						offlineTxtView.setVisibility(View.GONE);
					}
				} else {
					banner.setVisibility(View.GONE);
					offlineTxtView.setVisibility(View.GONE);
				}
			} else {
					
				final boolean showUserActiveNotification = FeatureFlags.getInstance().isEnabled("SHOW_USER_NA_NOTIFICATION_IN_CHAT");				
				final boolean showSfInBanner = getResources().getBoolean(R.bool.show_im_warn_sf_as_banner);
				final boolean isNonRcs = chatBundle.remoteNotJoyn;
				final boolean isLocalRcs = chatBundle.isRcsEnabled();
				
				// The warning is considered only for a non-RCS remote while the local side is not
				// RCS-enabled and one of the two switches asks for it; isFileWarningApplicable
				// decides whether it shows.
				if(isAirplaneOn && isNonRcs 
						&& !isLocalRcs 
						&& (showSfInBanner || showUserActiveNotification)){
					boolean warn;
					
					if(OblafenController.getInstance() != null){
						warn = OblafenController.getInstance().isFileWarningApplicable(chatBundle.chatUri);
					}else{
						warn = false;
					}
					Log.log("ChatActivity: refreshInfoBanner: shouldWarnOffline=", warn);
					offlineTxtView.setVisibility(warn ? View.VISIBLE : View.GONE);
					offlineTxtView.setText(getString(R.string.chat_user_may_offline));
					banner.setVisibility(warn ? View.VISIBLE : View.GONE);
				}else{
					banner.setVisibility(View.GONE);
				}
				
				final RcsMessagingService messagingService = OblafenController.getInstance().getMessagingService();
				if(messagingService != null){
					isBlocked = messagingService.isBlockedUri(chatBundle.chatUri.getUri());
				}
				
				if(isBlocked){
					((TextView) findViewById(R.id.chat_side_block_text)).setText(getString(R.string.chat_unblock_user));
				}else{
					((TextView) findViewById(R.id.chat_side_block_text)).setText(getString(R.string.chat_block_user));
				}

				if(chatBundle.capabilities.isUnknown){
					((TextView) findViewById(R.id.chat_side_contact_text)).setText(getString(R.string.contacts_add_contact_text));
				}else{
					((TextView) findViewById(R.id.chat_side_contact_text)).setText(getString(R.string.file_transfer_popup_option_share_vcard_text));
				}
				
				topBar.setBlockedIconVisible(getNameView(), isBlocked, R.color.white);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores ids missing from the current layout, so the video entries can be absent.
	 */
	private void setViewVisibility(int id, int vis) {
		final View v = findViewById(id);
		if (v != null) {
			v.setVisibility(vis);
		}
	}

	/**
	 * Handles the results of the screens started from here. 424 picks a contact to edit, 426 and
	 * 425 return from contact editing and creation, 1100 and 3454 return participants, 427 shares
	 * text, 428 sends a file and 34242 saves a vCard to a contact. Any throwable is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.log("ChatActivity: onActivityResult : requestCode: " , requestCode , " resultCode: " , resultCode );
		try{
			if(requestCode == 424 && resultCode == Activity.RESULT_OK){
				
				if(data != null){
					final ArrayList uriList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
					if(uriList != null && uriList.size() > 0){
						
						// Avatars are cleared and the contact's cache entry is evicted first, so
						// the card opened afterwards shows the edited data.
						BeamApp.getAvatarCache().clear();
						BeamApp.getContactCache().evict(((Uri) uriList.get(0)).buddyUID);
						editContact((Uri) uriList.get(0));
					}
				}
				
			}else if(requestCode == 426 && resultCode == Activity.RESULT_OK){
				//contact modified
				
				if(data == null){
					UIController.postMessage(this,
							getString(R.string.dialog_info),
							getString(R.string.chat_contact_modified), true);
					
				}else{
					final String buddyContactUid = ContactHelper.getContactUidFromUri(
															getContentResolver(), data.getData());
					if(buddyContactUid != null){
						BeamApp.getAvatarCache().clear();
						BeamApp.getContactCache().evict(buddyContactUid);
						ContactCardActivity.start(this, buddyContactUid);
					}
				}
			}else if(requestCode == 425 
					&& (resultCode == Activity.RESULT_OK || 
							(resultCode == Activity.RESULT_CANCELED && Build.MODEL.equalsIgnoreCase("D6503")) )
					){ 
				//new contact saved
				
				if(data == null){
					UIController.postMessage(this,
							getString(R.string.dialog_info),
							getString(R.string.chat_new_contact_created), true);
					
				}else{
					final String buddyContactUid = ContactHelper.getContactUidFromUri(
															getContentResolver(), data.getData());
					if(buddyContactUid != null){
						BeamApp.getAvatarCache().clear();
						BeamApp.getContactCache().evict(buddyContactUid);
						ContactCardActivity.start(this, buddyContactUid);
					}
				}
				
			}else if((requestCode == 1100 || requestCode == 3454)
						&& resultCode == Activity.RESULT_OK){
				handleParticipantsResult(data);
				
			}else if(requestCode == 427 && resultCode == Activity.RESULT_OK){
				final ArrayList uriList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
				if(uriList != null && uriList.size() >= 1){
					// Opens a chat with the picked contact, pre-filled with the text stored by
					// pickContactToShare, and closes this screen.
					startChatWithPreFill(this, (Uri) uriList.get(0), pendingRemoteUri);
					finish();
				}
			}else if(requestCode == 428 && resultCode == Activity.RESULT_OK){
				final ArrayList uriList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
				if(uriList != null && uriList.size() >= 1){
					try{
						final Uri imageUri = (Uri) uriList.get(0);
						final String remoteUri = imageUri.getUri();
						// pendingEntry is set in pickContactForEntry; its content is used as the
						// file name to send.
						final String filename = pendingEntry.content;
					
						OblafenController.getInstance().sendFile(remoteUri, filename);
						startChat(this, imageUri);
						finish();
					}catch(Exception e){
						Log.logStackTrace(e, "ChatActivity: onActivityResult: failed to send file");
						UIController.postMessage(this, getString(R.string.dialog_error),
								getString(R.string.filetransfer_send_failed), true);
					}
				}
			} else if(requestCode == 34242 && resultCode == Activity.RESULT_OK){
				try{
					final ArrayList uris = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
					final ContactPickerBuilder builder = (ContactPickerBuilder)data.getSerializableExtra("EXTRA_CONTACT_PICKER_BUILDER");
					
					// The vCard text travels in the picker builder's hintText; only the first
					// picked contact gets it, and only when the contact id is at least 0.
					if(uris != null && builder != null && !TextUtils.isEmpty(builder.hintText) && uris.size() > 0){
						final long contactId = ((Uri) uris.get(0)).contactId;
						final VCard card = VCardUtils.parse(builder.hintText);
						Log.log("ChatActivity: onActivityResult: contactId : " , contactId , " vcard : " , card);
						
						if(contactId > -1L && card != null){
							VCardUtils.saveVCardToContact(getContentResolver(), contactId, card);
							
							final android.net.Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
							Intent contactsIntent = new Intent(Intent.ACTION_VIEW, contactUri);
							contactsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(contactsIntent);
						}
					}	
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * An empty URI does nothing. listType becomes 4 when SMS is off both as default and as a
	 * feature, and 6 otherwise, so SMS-only contacts are listed only when SMS is usable.
	 */
	public void pickContactToShare(String remoteUri) {
		
		if (!TextUtils.isEmpty(remoteUri)) {
			this.pendingRemoteUri = remoteUri;
			
			final ContactPickerBuilder builder = new ContactPickerBuilder();
			
			if(!BeamApp.getConfig().sendSmsAsDefault && !BeamApp.getConfig().smsEnabled){
				builder.listType = 4;
			}else{
				builder.listType = 6;
			}
			
			builder.requestCode = 4;
			builder.maxSelection = 427;
			builder.rowMode = 1;
			ContactPickerActivity.launch(this, builder);
		}
	}

	/**
	 * A null entry does nothing; otherwise the entry is kept for the 428 result, and the picker
	 * uses list type 4.
	 */
	public void pickContactForEntry(HistoryEntry entry){
		
		if (entry != null) {
			this.pendingEntry = entry;
			final ContactPickerBuilder builder = new ContactPickerBuilder();
			builder.requestCode = 4;
			builder.listType = 4;
			builder.maxSelection = 428;
			builder.rowMode = 1;
			ContactPickerActivity.launch(this, builder);
		}
	}
	
	/**
	 * Leaving the group tells the service, refreshes the bundle and hides add-participant.
	 * Otherwise an active group gets the new URIs added; a group without a session is re-seeded; a
	 * single chat becomes a group, on Lollipop and later through a new screen with action 2.
	 */
	private void handleParticipantsResult(Intent data){
		
		try{
			final boolean leave = data.getBooleanExtra("EXTRA_REMOVE_MYSELF_RESULT", false);
			Log.log("ChatActivity: participantAdded: isRemoveMySelfFromGroupChat=", leave);
			
			if(leave){
				OblafenController.getInstance().getGroupChatService().leaveGroupChat(groupChatBundle.getSessionId());
				groupChatBundle.refresh();
				bottomBar.refreshComposeArea();
				setAddParticipantVisibility(null, false);
				topBar.refreshGroupChatInfo(getNameView());
			
			}else{
				
				final ArrayList uriList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
				final String subject = data.getStringExtra("EXTRA_GROUP_CHAT_SUBJECT");
				
				if(uriList != null){
					Log.log("ChatActivity: onActivityResult: size picked: ", uriList.size()," subject = " , subject);

					if(groupChatBundle.isInitialized()){
						
						// Both the entry and the session id must exist for participants to be
						// added live; otherwise the bundle is re-initialized with the picked list
						// as starting values.
						if(groupChatBundle.getGroupChatEntry() != null && groupChatBundle.getSessionId() != null){
							addParticipants(uriList);
							refreshGroupChatSettings();
							topBar.refreshGroupChatInfo(getNameView());
						}else{
							groupChatBundle.initWithStartingValues(null, uriList);
							refreshGroupChatSettings();							
							topBar.refreshGroupChatInfo(getNameView());
						}
					}else{

						if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP ){
							final Uri selfUri = chatBundle.chatUri;
							
							// The current partner is added to the picked list when missing, so the
							// new group still includes them.
							if(!uriList.contains(selfUri)){
								uriList.add(selfUri);
							}
							
							ChatActivity.showGroupChatWithSubject(this, uriList, subject, 2);
							finish();
							
						}else{
							convertToGroupChat(uriList, subject);
						}			
					}
				}
			}
		
		}catch(Exception e){
			Log.logStackTrace(e, "ChatActivity: failed to add participants");
			
			UIController.postMessage(this, 
					getString(R.string.dialog_error),
					getString(R.string.chat_gc_failed_add_participant), false);
		}
	}
	
	/**
	 * Turns this single chat into a group on older platforms: adds the partner, seeds the bundle,
	 * switches the UI, creates the session and links the new session's history to the old remote
	 * URI.
	 */
	private void convertToGroupChat(ArrayList uris, String subject) {
		
		final String remoteUri = chatBundle.chatUri.getUri();
		
		// Uses the Uri's equals to avoid adding the partner twice.
		if(!uris.contains(chatBundle.chatUri)){
			uris.add(chatBundle.chatUri);
		}
		
		groupChatBundle.initWithStartingValues(subject, uris);
		convertToGroupChatUi();
		
		try {
			bottomBar.createGroupChatSession(subject, true, remoteUri);
			final String sessionId = groupChatBundle.getSessionId();
			if(sessionId != null){
				
				HistoryHandler.updateGroupChatData2(
						getContext().getContentResolver(),
						sessionId, 
						remoteUri);					
				
				groupChatBundle.refresh();
			}
		} catch (NoParticipantsInGroupChatExecption e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing chatUri makes the single-chat paths that check it for null, such as
	 * onStartWithService and refreshOperations, skip their work.
	 */
	private void convertToGroupChatUi() {
		Log.log("ChatActivity: convertToGroupChat");

		chatBundle.chatUri = null;
		handler.post(new SetupChatViewTask(this));
	}
	
	/**
	 * Converts the URIs to strings in the same order and sends them in one call; nothing is sent
	 * without an initialized group and a session id.
	 */
	private void addParticipants(List uriList) {
	
		if(groupChatBundle.initialized){
			final String sessionId = groupChatBundle.getSessionId();
			if(sessionId != null){
				final String[] uris = new String[uriList.size()];
				int i = 0;
				for(Uri uri : (List<Uri>)uriList){
					uris[i] = uri.getUri();
					i++;
				}
				
				OblafenController.getInstance()
					.getGroupChatService()
					.addParticipants(sessionId, uris);	
			}
		}
	}
		
	/**
	 * Opens the system contact editor for the picked contact, passes chatUri's number as the phone
	 * extra, and expects the result under request code 426.
	 */
	private void editContact(Uri uri){

		final Contact contact = ContactHelper.getContactByUid(getContentResolver(), uri.buddyUID);
		final String contactAddress = chatBundle.chatUri.getUsername();
		final Intent myContactEditIntent = new Intent(Intent.ACTION_EDIT);
		myContactEditIntent.putExtra("phone", contactAddress);
		myContactEditIntent.setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.contactId)));
		startActivityForResult(myContactEditIntent, 426);
	}
	
	@Override
	public void onCallPropertiesChanged() {
		handler.post(new HideChatRunnable(this));
	}

	/**
	 * Only group screens react; the state is handed to ChatSessionStateTask on handler.
	 */
	@Override
	public void onSessionStateChanged(MMtelSession session, int state) {
		if(groupChatBundle.isInitialized()){
			handler.post(new ChatSessionStateTask(this, state));
		}
	}
	
	/**
	 * Reloads the participant list and makes the group settings entry visible; called on every
	 * group refresh.
	 */
	final void refreshGroupChatSettings() {
		
		groupChatBundle.reloadParticipants();
		View menuView = findViewById(R.id.chat_side_group_settings);
		menuView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onVideoOffered(MMtelSession session, int remoteUri) {
	}

	@Override
	public void onVideoRemoved(MMtelSession session, int remoteUri) {
	}

	@Override
	public void onVideoRejected(MMtelSession session) {
	}

	@Override
	public void onVideoAccepted(MMtelSession session) {
	}

	@Override
	public void onCallHealthChanged(MMtelSession session, int arg1) {
	}

	@Override
	public void onSessionStateChanged(String sessionId, boolean sipInviteDeliveryReportOnceReceived, int state) {
		Log.log("ChatActivity: onSessionStateChanged: this event is no longer used at all !");
	}

	@Override
	public void onInstantMessageSuccessful(String mid, String uri) {
	}

	@Override
	public void onInstantMessageFailed(String mid, String uri, int errorCode,
			String reason) {
	}

	@Override
	public void onInstantMessageReceived(String arg0, boolean flag,
			String contributionId, String uri, byte[] bytes, String contentType) {
	}

	/**
	 * Updates for other sessions are ignored; matching ones trigger a refresh task.
	 */
	@Override
	public void onParticipantsUpdate(String sessionId, IMParticipant[] array) {
		
		if(groupChatBundle.matchesSessionId(sessionId)){
			handler.post(new ChatSessionRefreshTask(this));
		}	
	}

	@Override
	public void onIncomingChatSession(String sessionId, boolean success) {
	}

	/**
	 * Ignored while chatBundle.isRcsEnabled() is true. Otherwise the event is matched by group
	 * session id or, when no session id is given, by comparison with chatUri.
	 */
	@Override
	public void onIsComposingUpdate(String sessionId, String uri, String composingType, boolean smsModeMessage) {
		if(chatBundle.isRcsEnabled()){
			Log.logDebug("ChatActivity: onHistoryEntryUpdated: IGNORE, SMS ONLY MODE");
		}else if(!isFinishing()){
			if (groupChatBundle.matchesSessionId(sessionId)) {
				handler.post(new FinishCheckRunnable(this));
			} else if(sessionId == null && chatBundle.chatUri != null && chatBundle.chatUri.equals(uri)){
				handler.post(new FinishCheckRunnable(this));
			}
		}
	}

	/**
	 * While online, the local user's own URI gets the "me" string before the cache is read. On a
	 * cache miss the contact is loaded and cached under the remote URI. With hideForUnknownContact
	 * true, unknown contacts give null instead of their display name.
	 */
	public static String getContactDisplayName(
		HashMap contactCache,
		ContentResolver cr, 
		String remoteUri, 
		String buddyContactUid,
		boolean hideForUnknownContact
		) {
		
		final Contact contact = (Contact)contactCache.get(remoteUri);
		
		if (OblafenController.isOnline()) {
			
			final Activity activity = UIController.getCurrentActivity();
			final String localUserUri = OblafenController.getInstance().getLocalUserUri();
			
			if(activity != null 
					&& remoteUri != null 
					&& remoteUri.equals(localUserUri)){
				return activity.getString(R.string.mylocation_me);
			}
		}
		
		if (contact == null) {
			final Contact c = ContactHelper.getContactByAndroidUri(cr, 
					new Uri(remoteUri, buddyContactUid));
			contactCache.put(remoteUri, c);
			return !hideForUnknownContact ? c.displayName : c.isUnknown ? null : c.displayName;
		}
		
		return !hideForUnknownContact ? contact.displayName : contact.isUnknown ? null : contact.displayName;
	}

	/**
	 * Same lookup as getContactDisplayName, but without the cache or the local-user check.
	 */
	public static String getContactDisplayNameByUri(ContentResolver cr, 
					String remoteUri, String buddyContactUid, boolean hideForUnknownContact) {
		
		final Contact c = ContactHelper.getContactByAndroidUri(cr, 
													new Uri(remoteUri, buddyContactUid));

		return !hideForUnknownContact ? c.displayName : c.isUnknown ? null : c.displayName;
	}
	
	/**
	 * True only for a file transfer whose content2 equals the session id of a running group that
	 * is neither ended nor pending creation; any exception counts as false.
	 */
	private boolean isGroupChatMessage(HistoryEntry entry) {
		
		try{
			if(groupChatBundle.isInitialized() && !groupChatBundle.isEnded() && !groupChatBundle.isPendingNew()
					&& entry.type == HistoryEntry.TYPE_FILE_TRANSFER && groupChatBundle.hasSessionId()){
				final String sessionId = groupChatBundle.getSessionId();
				if (sessionId != null && sessionId.equals(entry.content2)) {
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Routes a new history entry. Incoming visible stickers are not handled and return true. While
	 * isRcsEnabled() is true, only chat entries with errorCode 10 pass. Group-related entries with
	 * a matching session are added, single-chat entries for chatUri are appended, and everything
	 * else triggers a full refresh. The entry's read flag is returned.
	 */
	@Override
	public boolean onNewHistoryEntry(HistoryEntry entry) {
		
		boolean result = true;
		Log.log("ChatActivity: onNewHistoryEntry: type=", entry.type,", msgid=", entry.msgId, 
				", content2=", entry.content2," entry.content =", entry.content);
		
		// incoming visible stickers are not handled here
		if(!TimeFormatter.isStickerEntry(entry) || TimeFormatter.isHiddenSticker(entry) || entry.isOutgoing){
		
			if(chatBundle.isRcsEnabled() &&
					(
						entry == null 
						|| entry.type != HistoryEntry.TYPE_CHAT
						|| entry.errorCode != 10
					)
				){
				Log.logDebug("ChatActivity: onNewHistoryEntry: IGNORE, SMS ONLY MODE");

				result = false;
			}else{
				boolean isHandled = false;
				
				final boolean isVoiceCard = entry.type == HistoryEntry.TYPE_VOICE_CARD && entry.isOutgoing;
				final boolean isGroupEntry = entry.type == HistoryEntry.TYPE_GROUP_CHAT || entry.type == HistoryEntry.TYPE_CONTACT;
				final boolean isNotification = entry.type == HistoryEntry.TYPE_NOTIFICATION;
				final boolean isGroupMessage = isGroupChatMessage(entry);
				
				// Group entries and member changes, outgoing voice cards and notifications are
				// matched by the session id in content2. Entries accepted by isGroupChatMessage
				// match whatever their type.
				if(groupChatBundle.isInitialized() && (isGroupEntry || isVoiceCard || isNotification) || isGroupMessage){
					final String sessionId = entry.content2;
					if(groupChatBundle.matchesSessionId(sessionId)){			
						handler.post(new ChatHistoryAddTask(this, entry));
						isHandled = true;
					}

				}else if(chatBundle.chatUri != null && chatBundle.chatUri.equals(entry.remoteUri) && entry.type != HistoryEntry.TYPE_VOICE_CARD){
					
					final boolean isChatMessage = entry.type == HistoryEntry.TYPE_CHAT;
					final boolean isLocationMessage = entry.type == HistoryEntry.TYPE_STATUS;
					final boolean isLocationPull = entry.type == HistoryEntry.TYPE_LOCATION_PULL;
					final boolean isGroupChatFileTransfer = entry.type == HistoryEntry.TYPE_FILE_TRANSFER;
					boolean isGroupFt = false;
					
					if(isChatMessage
							|| isLocationMessage
							|| isGroupChatFileTransfer
							|| isLocationPull
					){		
						// A file transfer that carries a content2 value belongs to a group
						// session, so it is not appended to this single chat.
						if(isGroupChatFileTransfer && !TextUtils.isEmpty(entry.content2)){
							isGroupFt = true;
						}
						
						if(!isGroupFt){
							handler.post(new ChatHistoryAppendTask(this, entry));
							isHandled = true;
						}
					}
					
					Log.logDebug("ChatActivity: onNewHistoryEntry: isChatMessage = ", isChatMessage, " isLocationMessage =", isLocationMessage , " isLocationPull =", isLocationPull, " isGroupChatFileTransfer =", isGroupFt);
				}
				
				// Entries that fit no targeted update still refresh the list, so the screen never
				// misses one.
				if(isHandled == false){
					handler.post(new ChatRefreshTask(this));
				}
				
				Log.logDebug("ChatActivity: onNewHistoryEntry: entry.read=", entry.isRead, " isMsgHandled =", isHandled);
				result = entry.isRead;
			}
		}

		return result;
	}
	
	/**
	 * Group entries are matched by session id. Single-chat entries for chatUri update messageMode
	 * from a chat entry's errorCode, may mark the chat opened, and may switch technology. Returns
	 * whether a task was posted.
	 */
	public boolean onNewChatHistoryEntry(HistoryEntry entry) {

		boolean isHandled = false;
		
		if(chatBundle.isRcsEnabled()){
			Log.logDebug("ChatActivity: onNewChatHistoryEntry: IGNORE, SMS ONLY MODE");
			
		}else{
			Log.log("ChatActivity: onNewChatHistoryEntry: entry: " , entry.remoteUri , " myself uri : " , chatBundle.chatUri);
	
			if (groupChatBundle.isInitialized()) {
				
				final String sessionId = entry.content2;
				Log.log("ChatActivity: onNewChatHistoryEntry: entry.sessionId=", sessionId, ", extra=", entry.extraFlags);
				
				if (groupChatBundle.matchesSessionId(sessionId)) {
					handler.post(new ChatNewEntryTask(this, entry));
					isHandled = true;
				}
			} else if (chatBundle.chatUri.equals(entry.remoteUri) 
						&& (entry.type == HistoryEntry.TYPE_CHAT
							|| entry.type == HistoryEntry.TYPE_STATUS
							|| entry.type == HistoryEntry.TYPE_LOCATION_PULL
							)
				) {
				
				if(entry.type == HistoryEntry.TYPE_CHAT){
					chatBundle.messageMode = entry.errorCode;
				}
				
				if(OblafenController.getInstance().matchesImSessionStart(0)){
					notifyChatOpened(entry.remoteUri);
				}
				updateTechnologyBasedOnNewMessage(true);
				handler.post(new ChatHistoryUpdateTask(this, entry));
				isHandled = true;
			}
		}
		
		return isHandled;
	}

	/**
	 * Dropped when the screen is finishing, so results do not reach a closing activity.
	 */
	public void postHistoryUpdate(final List entries, final ArrayList chatEntries) {
		
		if(!isFinishing()){
			handler.post(new ChatLoadHistoryTask(this, entries, chatEntries));
		}
	}

	/**
	 * The config value "1" turns the prompt off. Ghost mode uses its own check, and otherwise the
	 * list is checked against rowAdapter.
	 */
	void handleUndeliveredMessages(List undelivered){
		if (undelivered == null){
			return;
		}
		try{
			if("1".equals(OblafenController.getInstance().getConfig("Android.IgnoreResendSmsPrompt"))){
				Log.logDebug("ChatActivity: onLoadHistoryReady: ignore undelivered");
			}else{
				if(BeamApp.getConfig().ghostModeEnabled){
					checkUndeliveredForGhostMode(undelivered);
				}else{
					checkUndeliveredMessages(undelivered, rowAdapter);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

	public void setPendingValue(int value){
		pendingValue = value;
	}
	
	public int getPendingValue(){
		return pendingValue;
	}
	
	/**
	 * Single chats only, once per instance. Inbox mode 1 always restores the newest SMS draft;
	 * inbox mode 2 restores it only while the send mode is 1.
	 */
	void checkSmsDrafts(List undeliveredEntries){
	
		try{
			if(!groupChatBundle.isInitialized() && !smsDraftsChecked){
				smsDraftsChecked = true;
				
				SmsMessage2 type = chatComposer.getDraftSms(); 
				
				Log.logDebug("ChatActivity: checkSmsDrafts: mostRecentSmsDraft=", type);	
				int inboxMode = TimeFormatter.getInboxMode();
				if(type != null){
					if(inboxMode == 1){
						bottomBar.setDraft(type);
						
					}else if(inboxMode == 2){
						if (chatBundle.getSendMessageMode() == 1){
							bottomBar.setDraft(type);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs once per chat: the intent is marked so a recreated screen skips it. When IM is always
	 * on, entries newer than the last flagged one decide the warning level, and the warning shows
	 * once per chat URI. Otherwise, in inbox mode 1 with send mode 1 and remoteNotJoyn, the normal
	 * undelivered check runs.
	 */
	private void checkUndeliveredForGhostMode(List undeleveredEntries){
		try{
			Log.log("ChatActivity: GHOST MODE: checkForUndeliveredMessages: isChecked=", chatBundle.initialized);
		
			if(!groupChatBundle.isInitialized() && !chatBundle.initialized){
				chatBundle.initialized = true;

				final Intent intent = getIntent();
				intent.putExtra("EXTRA_CHECK_UNDELIVERED_MESSAGES", true);
				setIntent(intent);

				final boolean imAlwaysOn = OblafenController.getInstance().isImAlwaysOn();
				final int inboxMode = TimeFormatter.getInboxMode();

				if(imAlwaysOn){
					
					List undeliveredEntries = getUndeliveredGhostEntries(undeleveredEntries);
					final int ghostMode = getUndeliveryWarningMode(TimeFormatter.getInboxMode(), undeliveredEntries);		

					// When nothing new is undelivered but the newest message is already flagged,
					// the shown mark is reset to false so a later failure can warn again.
					if((undeliveredEntries == null || undeliveredEntries.size() == 0)
							&& hasUndeliveredGhostEntry(undeleveredEntries)){
						BeamPreferenceController.setGhostDialog(this, chatBundle.chatUri.getUri(), false);
					}
					
					final boolean isGhostWarningAlreadyDisplay = BeamPreferenceController.isGhostDialogShown(
							this, 
							chatBundle.chatUri.getUri()
					);
							
					Log.log("ChatActivity: ghostMode=", ghostMode, 
									", isGhostWarningAlreadyDisplay=", isGhostWarningAlreadyDisplay);

					if(!isGhostWarningAlreadyDisplay){
						
						if(inboxMode == 2){
							if(ghostMode == 1 || ghostMode == 2){
								showGhostWarningDialog(false);
							}
						
						}else if(inboxMode == 1){
							if(ghostMode == 1){
								showGhostWarningDialog(true);
									
							}else if (ghostMode == 2){
								showGhostUserWarning();
							}						
						}	
					}
				}else if(inboxMode != 2 && inboxMode == 1
						&& chatBundle.getSendMessageMode() == 1 && chatBundle.remoteNotJoyn){
					// check for undelivered messages
					chatBundle.initialized = false;
					checkUndeliveredMessages(undeleveredEntries, rowAdapter);
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The shown mark is stored per chat URI right after showing, so the warning does not repeat on
	 * the next open.
	 */
	private void showGhostWarningDialog(boolean refresh){
		String dialogMsg = String.format(getString(R.string.ghost_user_dialog1), 
				chatBundle.capabilities.displayName);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_info));
		builder.setMessage(dialogMsg);
		builder.setPositiveButton(getString(R.string.dialog_yes),new GhostWarningConfirmListener(this, refresh));
		builder.setNegativeButton(getString(R.string.dialog_no), new DismissClickListener(this));
		builder.show();
		BeamPreferenceController.setGhostDialog(this, chatBundle.chatUri.getUri(), true);
	}
	
	/**
	 * Clears cached capabilities for chatUri, then recomputes the URIs without a new discovery.
	 */
	final void clearBuddyCapsAndRefresh() {
		OblafenController.getInstance().getBuddyListService().clearBuddyCaps(chatBundle.chatUri.getUri());
		refreshCapabilities(false);
	}
	
	private void showGhostUserWarning(){
		try{
			clearBuddyCapsAndRefresh();
			String dialogMsg = String.format(getString(R.string.ghost_user_dialog2), 
					chatBundle.capabilities.displayName);
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_info));
			builder.setMessage(dialogMsg);
			builder.setPositiveButton(getString(R.string.dialog_ok), new ChatCancelClickListener(this));
			builder.show();
			BeamPreferenceController.setGhostDialog(this, chatBundle.chatUri.getUri(), true);
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0, 1 or 2. Example with warning 1 at 60 s, warning 2 at 300 s and the oldest
	 * undelivered message 120 s old: inbox mode 1 gives 1, and at 400 s it gives 2. Inbox mode 2
	 * never goes above 1. An empty or null list gives 0.
	 */
	private int getUndeliveryWarningMode(int inboxMode, List undelieveredEntries){
		
		final int warning_A = 0;
		final int warning_B = 1;
		final int warning_C = 2;
		int rv = warning_A;

		if(undelieveredEntries != null && undelieveredEntries.size() != 0){
			
			final long undeliveryWarning1Timeout = getConfigDelayMillis("APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/Ext/undeliveryWarning1");
			final long undeliveryWarning2Timeout = getConfigDelayMillis("APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/Ext/undeliveryWarning2");	
			final boolean shouldShowB = hasOldUndelivered(undelieveredEntries, undeliveryWarning1Timeout);
			final boolean shouldShowC = hasOldUndelivered(undelieveredEntries, undeliveryWarning2Timeout);	

			if(inboxMode == 1){
				
				if(shouldShowC){
					rv = warning_C;
				}else if(shouldShowB){
					rv = warning_B;
				}
				
			}else if(inboxMode == 2){
				if(shouldShowB){
					rv = warning_B;
				}
			}
		}
		
		return rv;
	}

	/**
	 * The config value is taken as seconds: "30" gives 30000 ms. A missing or empty value, or one
	 * that fails to parse, gives 0.
	 */
	private long getConfigDelayMillis(String configName){
		
		long timeout = 0;
		
		try{
			final String str = OblafenController.getInstance().getOmaAcsConfig(configName, null);
			if(str != null && str.length() > 0){
				int val = Integer.parseInt(str);
				timeout = (val * 1000);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		return timeout;
	}
	
	/**
	 * A delay of 0 or less disables the check. Otherwise it returns true as soon as one entry is
	 * more than delay ms older than now.
	 */
	private boolean hasOldUndelivered(List undelieveredEntries, long delay){

		boolean rv = false;
		
		if(delay > 0){
			final long currentTime = System.currentTimeMillis();
			for(HistoryEntry entry : (List<HistoryEntry>)undelieveredEntries){
				if(currentTime - entry.timestamp > delay){
					rv = true;
					break;
				}
			}	
		}
		
		return rv;
	}
	
	/**
	 * Runs once per chat (chatBundle.initialized), records the check in the intent, collects
	 * undelivered messages and shows the resend-as-SMS dialog, either at once or, under the age
	 * rule below, only when one is old enough.
	 */
	private void checkUndeliveredMessages(List undeleveredEntries, ChatRowAdapter adapter){
		try{
			Log.log("ChatActivity: checkForUndeliveredMessages: isChecked=", chatBundle.initialized);
		
			if(!groupChatBundle.isInitialized() && !chatBundle.initialized){
				chatBundle.initialized = true;

				final Intent intent = getIntent();
				intent.putExtra("EXTRA_CHECK_UNDELIVERED_MESSAGES", true);
				setIntent(intent);

				List undelivered = getUndeliveredMessages(undeleveredEntries, adapter);

				if (undelivered != null && undelivered.size() > 0) {
					boolean checkAge;
					try {
						checkAge = CustomerVariations.isAmxAcs(BeamApp.getConfig());
					} catch (Exception e) {
						e.printStackTrace();
						checkAge = false;
					}

					// The age limit is OblafenController.getDeliveryTimeoutSeconds() taken as seconds, so 5
					// gives 5000 ms. A value of 0 disables the age check.
					final long limitMillis = OblafenController.getDeliveryTimeoutSeconds() * 1000;

					// with an age limit, only prompt once an undelivered message is old enough
					if (limitMillis != 0 && checkAge) {
						boolean hasEnoughTimePass = false;
						final long currentTime = System.currentTimeMillis();
						for(HistoryEntry entry : (List<HistoryEntry>)undelivered){
							if(currentTime - entry.timestamp > limitMillis){
								hasEnoughTimePass = true;
								break;
							}
						}
						if (hasEnoughTimePass) {
							showMessageUndeliveredDialog(undelivered);
						}
						// Returns whether or not the dialog was shown, so the age rule is never
						// bypassed by the unconditional call below.
						return;
					}

					showMessageUndeliveredDialog(undelivered);
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A null list scans rowAdapter's rows instead. Outgoing chat messages whose errorCode is not
	 * 10 and whose extraFlags are neither 128 nor 1 are collected. Returns null, not an empty
	 * list, when nothing matches or the SMS, mode or setting checks fail.
	 */
	private List getUndeliveredMessages(List undeleveredEntries, ChatRowAdapter adapter){
		ArrayList<HistoryEntry> undeleveredArray = null;
		
		if(BeamApp.getConfig().smsEnabled && !chatBundle.isRcsEnabled() && SettingsCallVideoActivity.shouldShowResendAsSmsWarning(this)
						&& !groupChatBundle.isInitialized()){
			
			final int size = undeleveredEntries == null ? adapter.getCount() : undeleveredEntries.size();
			for (int i = 0; i < size; ++i) {
				final HistoryEntry e = undeleveredEntries == null ? (HistoryEntry) adapter.getItem(i): (HistoryEntry)undeleveredEntries.get(i);	
				
				if(e.isOutgoing && e.type == HistoryEntry.TYPE_CHAT 
						&& e.errorCode != 10
						&& e.extraFlags != 128
						&& e.extraFlags != 1){
					
					if (undeleveredArray == null) {
						undeleveredArray = new ArrayList<HistoryEntry>(5);
					}
					undeleveredArray.add(e);
		
				}
			}	
			Log.logDebug("ChatActivity: getUndeliveredMessages: size=", undeleveredArray == null ? "0" : undeleveredArray.size());
		}
		
		return undeleveredArray;
	}
	
	/**
	 * Only the newest outgoing chat entry with an errorCode other than 10 decides: true if its
	 * extraFlags are 128 or 1.
	 */
	private boolean hasUndeliveredGhostEntry(List undeleveredEntries){
		if(BeamApp.getConfig().smsEnabled && !chatBundle.isRcsEnabled() && !groupChatBundle.isInitialized()){

			// get most recent first
			for (int i = undeleveredEntries.size()-1; i > -1; i--){
				final HistoryEntry e = (HistoryEntry)undeleveredEntries.get(i);
				
				Log.logDebug("ChatActivity: getUndeliveredMessagesForGhostMode: rowId=", e.rowId);
				
				if(e.isOutgoing && e.type == HistoryEntry.TYPE_CHAT 
						&& e.errorCode != 10){
					
					return e.extraFlags == 128
							|| e.extraFlags == 1;
				}
			}	
		}
		return false;
	}
	
	/**
	 * Walks from newest to oldest and stops at the first flagged entry, so only undelivered
	 * messages newer than it are kept, newest first. For A, B(flag 128), C, D it returns D, C.
	 */
	private List getUndeliveredGhostEntries(List undeleveredEntries){
		
		ArrayList<HistoryEntry> undeleveredArray = null;
		if(BeamApp.getConfig().smsEnabled && !chatBundle.isRcsEnabled() && !groupChatBundle.isInitialized()){

			// get most recent first
			for (int i = undeleveredEntries.size()-1; i > -1; i--){
				final HistoryEntry e = (HistoryEntry)undeleveredEntries.get(i);
				
				Log.logDebug("ChatActivity: getUndeliveredMessagesForGhostMode: rowId=", e.rowId);
				
				if(e.isOutgoing && e.type == HistoryEntry.TYPE_CHAT 
						&& e.errorCode != 10){
					
					if(e.extraFlags == 128
							|| e.extraFlags == 1){
						break;
					}
					if (undeleveredArray == null) {
						undeleveredArray = new ArrayList<HistoryEntry>(5);
					}
					undeleveredArray.add(e);
				}
			}	
			Log.logDebug("ChatActivity: getUndeliveredMessages: size=", undeleveredArray == null ? "0" : undeleveredArray.size());
		}
		return undeleveredArray;
	}
	
	/**
	 * Sets the manual send mode from the most recent chat message, skipping
	 * the last entry that was already handled.
	 */
	void updateSendModeFromList(List historyList){
		try{
			if(BeamApp.getConfig().ghostModeEnabled && !groupChatBundle.isInitialized()){

				for(int i=historyList.size()-1; i > -1; i--){
					final HistoryEntry e = (HistoryEntry)historyList.get(i);
					
					// Identity comparison: only the exact entry object stored in lastHistoryEntry
					// is skipped, not an equal copy.
					if(e.type == HistoryEntry.TYPE_CHAT && e != lastHistoryEntry){
						if(e.errorCode == 10){
							chatBundle.onMostRecentMessageTypeChanged(true, bottomBar);
						}else{
							chatBundle.onMostRecentMessageTypeChanged(false, bottomBar);
						}
						return;
					}
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Acts only in inbox mode 1, for single chats, while online. When switching is allowed, a
	 * mismatch between the incoming message type and the send mode switches technology; otherwise,
	 * if configured, the same mismatch only refreshes capabilities. Example: an RCS message while
	 * the mode is 1 switches to RCS.
	 */
	public void updateTechnologyBasedOnNewMessage(boolean isRcs) {
		
		if(TimeFormatter.getInboxMode() == 1 && !groupChatBundle.isInitialized() && OblafenController.isOnline()){
			final int allowSwitchOnNewIncomingMsg = OblafenController.getInstance().getIntegerConfig("Android.AllowSwitchOnIncomingMsg", 0);
			final int checkCapsOnNewMessage = OblafenController.getInstance().getIntegerConfig("Android.CheckCapsOnIncomingMsg", 1);
			
			if(allowSwitchOnNewIncomingMsg == 1){
				final boolean remoteJoyn = chatBundle.chatUri.hasServiceCap(2048);
				final int currentMode = chatBundle.getSendMessageMode();
				
				Log.logDebug("ChatActivity: updateTechnologyBasedOnNewMessage: mode1: isRemoteRcs=", remoteJoyn, ", currentSendMode=", currentMode , ", isNewMessageRcs=" , isRcs);
				
				if(remoteJoyn){
					
					if(isRcs){
						if(currentMode == 1){
							updateTechnologyAsync(true);
						}
						
					}else if(currentMode == 0){
						updateTechnologyAsync(false);
					}
				}
				
			}else if(checkCapsOnNewMessage == 1){
				final boolean remoteJoyn = chatBundle.chatUri.hasServiceCap(2048);
				final int currentMode = chatBundle.getSendMessageMode();

				Log.logDebug("ChatActivity: updateTechnologyBasedOnNewMessage: mode2:  isRemoteRcs=", remoteJoyn, ", currentSendMode=", currentMode, ", isNewMessageRcs=", isRcs);
			
				if(remoteJoyn){
					
					if(isRcs){
						if(currentMode == 1){
							ContactHelper.refreshServiceCaps(chatBundle.chatUri);
						}
						
					}else if(currentMode == 0){
						ContactHelper.refreshServiceCaps(chatBundle.chatUri);						
					}
				}
			}
		}
	}

	/**
	 * Posts the switch to the UI thread, because callers may run on other threads.
	 */
	private void updateTechnologyAsync(boolean isRcs) {
		Log.log("ChatActivity: updateTechnologyAsync: switchToRcs=", isRcs);
		this.runOnUiThread(new ChatSessionSyncTask(this, isRcs));
	}

	/**
	 * Skips the request while a load is already running; otherwise it schedules
	 * LoadChatHistoryTask through ThreadManager.schedule2 with 0 and 200. The results come back
	 * through postHistoryUpdate.
	 */
	public void loadHistory() {	

		if (historyLoading) {
			Log.log("ChatActivity: loadHistory: ignore, already loading");
			return;
		}

		Log.log("ChatActivity: loadHistory: isGroupChat=",
				groupChatBundle.initialized, ", groupChatSessionId=",
				groupChatBundle.getSessionId());
		
		ThreadManager.schedule2(
				new LoadChatHistoryTask(this, this, groupChatBundle, chatBundle.chatUri),
				0, 200);
	}

	/**
	 * Ignored while isRcsEnabled() is true. Entries with a message id and a listed type get a
	 * delayed update after 400 ms; if the adapter does not exist yet, forceReload is set instead.
	 */
	@Override
	public void onHistoryEntryUpdated(HistoryEntry entry) {
		
		Log.logDebug("ChatActivity: onHistoryEntryUpdated: type=", entry.type);
		
		if(chatBundle.isRcsEnabled()){
			Log.logDebug("ChatActivity: onHistoryEntryUpdated: IGNORE, SMS ONLY MODE");
			return;
		}

		final boolean isMsgEntry = entry.type == HistoryEntry.TYPE_CHAT;
		final boolean isVoiceCardEntry = entry.type == HistoryEntry.TYPE_VOICE_CARD;
		final boolean isGroupChatEntry = entry.type == HistoryEntry.TYPE_GROUP_CHAT;
		final boolean isGroupFt = entry.type == HistoryEntry.TYPE_FILE_TRANSFER;
		final boolean isLocationMessage = entry.type == HistoryEntry.TYPE_STATUS;
		final boolean isLocationPull = entry.type == HistoryEntry.TYPE_LOCATION_PULL;
		
		if((isMsgEntry 
				|| isVoiceCardEntry 
				|| isGroupChatEntry 
				|| isGroupFt
				|| isLocationMessage
				|| isLocationPull
			)
				&& entry.msgId != null){
		
			if(rowAdapter == null){
				Log.logDebug("ChatActivity: onHistoryEntryUpdated: adapter is null, race condition. Set flag to force reload");
				forceReload = true;
			}else{
				handler.postDelayed(new ChatSendMessageTask(this, entry), 400L);
			}
		}
	}
	
	/**
	 * true jumps to the last row at once; false posts ChatScrollToEndTask through runOnUiThread.
	 * Either way the saved scroll position is cleared, so a restore does not override the new
	 * position.
	 */
	public void refreshAdapter(boolean forcebottom){
		savedScrollOffset = -1;
		savedScrollPosition = -1;
		if(forcebottom){
			getChatListView().setSelection(rowAdapter.getCount() - 1);
		}else{
			runOnUiThread(new ChatScrollToEndTask(this));
		}
	}
	
	/**
	 * Refreshes the bundle before posting, so GroupChatUpdateTask sees the new state.
	 */
	@Override
	public void onGroupChatEntryUpdated(GroupChatEntry entry) {
		
		if (groupChatBundle.initialized && entry != null && groupChatBundle.matchesSessionId(entry.groupSessionId)) {
			Log.logDebug("ChatActivity: onConnectivityChange");
			groupChatBundle.refresh();
			handler.post(new GroupChatUpdateTask(this));
		}
	}

	/**
	 * setupChatMode runs after the refresh, so an ended or revived group gets the matching bar
	 * modes.
	 */
	final void refreshGroupChatEntry() {
		Log.logDebug("ChatActivity: refreshGroupChatEntry");
		groupChatBundle.refresh();
		
		setupChatMode();
		
		bottomBar.refreshComposeArea();
		topBar.refreshGroupChatInfo(getNameView());
		updateAddParticipantVisibility();
	}

	/**
	 * Opens the contact picker to add participants; a single chat is turned
	 * into a group chat.
	 */
	@Override
	public void onAddParticipant() {
		
		try{
			if (BeamApp.getConfig().groupChatEnabled) {
				
				// Single chats need an active connection to become a group; requireConnected
				// throws PortalErrorException, which shows the service-unavailable dialog below.
				if(!groupChatBundle.initialized){
					OblafenController.requireConnected();
				}
				
				final ContactPickerBuilder builder = new ContactPickerBuilder();
				builder.listType = 4;
				builder.rowMode = 0;
				// 1100 is also a request code that onActivityResult routes to
				// handleParticipantsResult.
				builder.maxSelection = 1100;
				
				if(groupChatBundle.initialized){
					
					if(groupChatBundle.hasSessionId()){
						builder.selectedContacts = groupChatBundle.getConnectedParticipants();
					}
					
					// A group without a session, or without connected participants, starts from an
					// empty preselection instead of null.
					if(builder.selectedContacts == null){
						builder.selectedContacts = new ArrayList(0);
					}
					
				} else {
					// For a single chat the current partner is preselected and at least one
					// contact must be chosen.
					ArrayList list = new ArrayList(1);
					list.add(chatBundle.chatUri);
					
					builder.selectedContacts = list;
					builder.minSelection = 1;
				}

				// show the group chat new contact picker screen
				GroupChatContactPickerActivity.startFromActivity(this, builder);
			}
			
		}catch(PortalErrorException e){
			e.printStackTrace();
			BeamDialog.showServiceUnavailableDialog(this);		
		}
	}
	
	/**
	 * For an MMS thread with several participants the addresses are converted to SIP URIs;
	 * otherwise the group's participant list is used. The HashSet removes duplicates before the
	 * members screen opens.
	 */
	@Override
	public void onShowMembers() {

		final String sessionId = groupChatBundle.getSessionId();
		Log.logDebug("ChatActivity: onShowGroupChatList: groupChatSessionId=", sessionId);
		
		HashSet<Uri> participantSet = new HashSet<Uri>();
		
		if(groupChatBundle.hasMultipleParticipants()){
			String[] recipients = groupChatBundle.getMessageThread().getRecipients().getAddresses();
		
			if(recipients != null){
				for(String contact : recipients){
					try{
						Uri oblafenUri = new Uri(ContactHelper.formatToSipUri(contact));
						participantSet.add(oblafenUri);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}else{
			for(Uri p : (List<Uri>) groupChatBundle.getParticipantList()){
				participantSet.add(p);
			}
		}
		
		GroupChatMembersActivity.start(this, participantSet, sessionId);
	}
	
	/**
	 * Falls back to the layout's contact name view when the top bar has none.
	 */
	final TextView getNameView() {
		TextView tv = (TextView)topBar.getNameView();
		if (tv == null) {
			tv = (TextView)findViewById(R.id.contact_row_name);
		}
		return tv;
	}

	@Override
	public void onComplete() {
		if(handler != null){
			handler.post(new ChatSetStateTask(this, false));
		}
	}

	@Override
	public void onModeChanged() {
		onComplete();
	}

	/**
	 * Wi-Fi calling, or no existing call session for chatUri, starts a new video call; an existing
	 * session is opened in video mode instead. A call that is already active only resumes the UI.
	 */
	@Override
	public void onVideoCall() {
		if(TimeFormatter.isVideoCallEnabled()){
			try{
				if(BeamApp.getConfig().wifiCallingEnabled){
					TimeFormatter.startVideoCall((Context) this, chatBundle.chatUri.getUri(), 1);
					
				} else	if(chatBundle.mmtelSession == null){
					TimeFormatter.startVideoCall((Context) this, chatBundle.chatUri.getUri(), 1);
					
				}else{
					TimeFormatter.openVideoCallWithMode(this, chatBundle.chatUri.getUri(), 1);
				}
				
			}catch(PortalErrorException e){
				BeamDialog.showServiceUnavailableDialog(this);
				
			}catch(CallAlreadyActiveException e){
				UIController.notifyResume();
			}
				
		}else{
			BeamDialog.showFeatureNotAvailableDialog(this);
		}
	}

	@Override
	public void onDialerInCall() {
		TimeFormatter.openCallScreenDefault(this);
		finish();
	}

	/**
	 * Refreshes when the update concerns the local user or the reported capabilities differ from
	 * the URI's stored ones.
	 */
	@Override
	public void onServiceCapsUpdated(boolean switchMode, Uri uri, int capabilities) {
		Log.log("ChatActivity: onServiceCapsUpdated: isMyself=", switchMode, ", uri=", uri);
		
		if (switchMode || uri.serviceCaps != capabilities) {
			handler.post(new HideChatRunnable(this));
		}
	}
	
	public void postEntryUpdate(HistoryEntry entry) {
		
		handler.post(new ChatRemoveEntryTask(this, entry));
	}

	/**
	 * Group screens match by session id. Single screens match the remote URI and accept a
	 * non-empty session id only when group chat is disabled, since with group chat on such an id
	 * belongs to a group. Always false while isRcsEnabled() is true.
	 */
	public boolean isChatWith(Uri remoteUri, String sessionId) {

		Log.logDebug("ChatActivity: isSetupWithRemoteUri: remoteUri=", remoteUri, ", contribId=", sessionId);

		if (remoteUri != null) {
			
			if(chatBundle.isRcsEnabled()){
				Log.logDebug("ChatActivity: isSetupWithRemoteUri: IGNORE, SMS ONLY MODE");
				return false;
			}
			
			final boolean isRelated;
			if (groupChatBundle.isInitialized()) {
				isRelated = sessionId != null && sessionId.equals(groupChatBundle.getSessionId());
			} else {
				
				final boolean groupChatEnabled = BeamApp.getConfig().groupChatEnabled;
				isRelated = remoteUri.equals(chatBundle.chatUri)
						&& (TextUtils.isEmpty(sessionId) || !groupChatEnabled);
			}
			
			Log.logDebug("ChatActivity: isSetupWithRemoteUri: remoteUri=", remoteUri.getUri(),
					", contribId=", sessionId,
					", isEntryRelatedToChatScreen=", isRelated);
			
			return isRelated;
		}
		return false;
	}
	
	/**
	 * Builds the synthetic group chat header row placed after the previous entry; with previous
	 * rowId 41 the new row gets 42, and 0 when there is no previous entry.
	 */
	static HistoryEntry createGroupChatEntry(GroupChatBundle session, HistoryEntry previousEntry){
		
		final long rowId;
		if(previousEntry != null){
			rowId = previousEntry.rowId+1;
		}else{
			rowId = 0;
		}

		HistoryEntry groupChatEntry = new HistoryEntry();
		final GroupChatEntry entry = session.getGroupChatEntry();
		groupChatEntry.rowId = rowId;
		groupChatEntry.type = HistoryEntry.TYPE_GROUP_CHAT;
		groupChatEntry.remoteUri = entry.remoteUri;
		groupChatEntry.content2 = session.getSessionId();
		groupChatEntry.timestamp = entry.timestamp;
		// The row's content is the string "-2".
		groupChatEntry.content = String.valueOf(-2);
		return groupChatEntry;
		
	}
	
	/**
	 * Skipped while the keyguard restricts input. The read timestamp is keyed by the session id
	 * for groups and by chatUri's URI for single chats.
	 */
	final void clearNotification() {
		try {
			final KeyguardManager keyguard = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
			if(!keyguard.inKeyguardRestrictedInputMode()){
				final String startingChatUri = groupChatBundle.isInitialized() ? groupChatBundle.getSessionId() : chatBundle.chatUri.getUri();									
				TimeFormatter.updateLatestReadMessageTimeStamp(startingChatUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onKeyboardToggled(boolean visible) {
		
		Log.log("ChatActivity: onKeyBoardChanged : isShow: " , visible);
		
		// Reacts only in portrait while the screen is live.
		if(!isFinishing() && UIController.isPortraitOrientation(this) && handler != null){
			handler.post(new KeyboardChangedTask(this, visible));
		}
	}

	/**
	 * Hides the overlay bar and stops its dot animation so the animation does not keep running
	 * unseen.
	 */
	private void hideOverlayBar() {
		
		final View chatBar = findViewById(R.id.chat_overlay_bar_area);
		if (chatBar != null) {
			chatBar.setVisibility(View.GONE);
		}
		
		final ImageView state = (ImageView)findViewById(R.id.chat_overlay_bar_dots);
		if (state != null) {
			final Drawable d = state.getDrawable();
			if (d instanceof AnimationDrawable) {
				((AnimationDrawable)d).stop();
			}
		}
	}

	@Override
	public void onNewGroupChat(String arg0, String arg1, String[] arg2,
			int arg3) {
	}

	@Override
	public void onGroupMessage(String arg0, String arg1, String arg2,
			String arg3, String arg4, int arg5) {
	}

	/**
	 * Participant changes in other sessions are ignored.
	 */
	@Override
	public void onParticipantChange(String sessionId, String participant, int state, int connectionState) {
		
		if(groupChatBundle.matchesSessionId(sessionId)){
			Log.logDebug("ChatActivity: onConnectivityChange");
			handler.post(new RefreshChatTask(this));
		}
	}

	@Override
	public void onConnectivityChange(String sessionId, int connectivityState) {
		
		if(groupChatBundle.matchesSessionId(sessionId)){
			Log.logDebug("ChatActivity: onConnectivityChange");
			handler.post(new ReloadChatTask(this));
		}
	}

	@Override
	public void onComposing(String sessionId, String[] from) {
		
		if(chatBundle.isRcsEnabled()){
			Log.logDebug("ChatActivity: onComposing: IGNORE, SMS ONLY MODE");
		}else if(!isFinishing() && groupChatBundle.matchesSessionId(sessionId)){
			handler.post(new FinishCheckRunnable(this));
		}
	}

	@Override
	public void onChatMessageFailed(String sessionId, String uri, final int errorCode) {
	}

	@Override
	public void onChatMessageSucceeded(String sessionId, String uri) {
	}

	/**
	 * Does nothing while an SMS load is running or handler is null, so repeated database changes
	 * do not pile up reloads.
	 */
	public void scheduleSmsRefresh(final long delay) {
		
		Log.logDebug("ChatActivity: onSmsDataChanged: isLoadingSmsData=", smsDataLoading, ", delayMillis=", delay);
		
		if(!smsDataLoading){
			try {
				if (handler != null) {
					handler.postDelayed(new SmsDataChangedTask(this), delay);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only for a single chat, a non-voice-card entry and a remote URI equal to chatUri's URI
	 * string; false while isRcsEnabled() is true.
	 */
	public boolean isEntryRelatedToCurrentUser(final HistoryEntry entry) {
		boolean related = false;
		
		if(chatBundle.isRcsEnabled()){
			Log.logDebug("ChatActivity: isEntryRelatedToCurrentUser: IGNORE, SMS ONLY MODE");
		}else if(chatBundle != null && groupChatBundle != null
				&& !groupChatBundle.isInitialized() && entry.type != HistoryEntry.TYPE_VOICE_CARD
				&& chatBundle.chatUri != null
				&& chatBundle.chatUri.getUri().equals(entry.remoteUri)) {
			Log.log("ChatActivity isEntryRelatedToCurrentUser()");
			related = true;
		}
		return related;
	}
	
	@Override
	public void onMessageSent(String message) {		
		refreshInfoBanner();		
	}

	/**
	 * Counts unread messages for the group session or for chatUri. Above 99 the badge shows "...",
	 * so 120 shows "..." and 5 shows "5"; at 0 the badge is hidden. A failed count is logged and
	 * treated as 0.
	 */
	final void refreshUnreadBadge(){
		
		int unreadMsgCount = 0;
		Log.logDebug("ChatActivity: refreshUnreadMsgBadge");
		
		try {
			final TextView unreadMsgBadge = this.bottomBar.getUnreadBadge();
			if (unreadMsgBadge != null) {
				
				try {
					final String myUri = OblafenController.getInstance().getLocalUserUri();
					if(groupChatBundle.isInitialized()){
						Log.logDebug("ChatActivity: refreshUnreadMsgBadge: sessionId=", groupChatBundle.getSessionId());
						unreadMsgCount = HistoryHandler.getUnreadGroupMessageCount(this, getContentResolver(), myUri, groupChatBundle.getSessionId());
						
					}else if(chatBundle.chatUri != null) {
						final String remoteUri = chatBundle.chatUri.getUri();
						unreadMsgCount = HistoryHandler.getUnreadMessageCount(this, 
								getContentResolver(), 
								myUri,
								remoteUri);		
					}
					
					Log.logDebug("ChatActivity: refreshUnreadMsgBadge: unreadMsgCount=", unreadMsgCount);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if(unreadMsgCount > 0){
					if (unreadMsgBadge != null) {
						unreadMsgBadge.setVisibility(View.VISIBLE);
					}
					
					if (unreadMsgCount > 99) {
						if (unreadMsgBadge != null) {
							unreadMsgBadge.setText("...");
						}
					} else {
						if (unreadMsgBadge != null) {
							unreadMsgBadge.setText(String.valueOf(unreadMsgCount));
						}
					}
				}else{
					if (unreadMsgBadge != null) {
						unreadMsgBadge.setVisibility(View.GONE);
					}
				}
			}				
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		
		Log.logDebug("ChatActivity: onLowMemory");
	
		try{
			super.onLowMemory();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Posts to the UI handler, since the buddy update can arrive from another thread.
	 */
	@Override
	public void onBuddiesUpdated(Buddy[] buddies) {

		Log.log("ChatHistoryScreen: onBuddiesChanged: buddies count=" + buddies.length);
		UIController.getUiHandler().post(new AddBuddiesTask(this, buddies));
	}	
	
	public void refreshBottomBarLayout(){
		bottomBar.refreshComposeArea();
	}

	/**
	 * Group chats return index 0 without asking the adapter.
	 */
	public int getRowIndex(long rowId, int rowPosition) {
		
		final int index;
		if (!groupChatBundle.isInitialized()) {
			index = rowAdapter.updateDeliveryState(rowId, rowPosition);
		} else {
			index = 0;
		}
		
		return index;
	}
	
	/**
	 * Puts the failed text back into the composer. As SMS in inbox mode 2 it reopens the chat in
	 * mode -10 with the text pre-filled, unless already in that mode; in inbox mode 1 it switches
	 * the send mode to 1.
	 */
	public void sendMessageAgain(HistoryEntry entry, boolean sendAsSms) {
		
		Log.logDebug("ChatActivity: sendMessageAgain: sendAsSms=", sendAsSms);
		
		final int inboxMode = TimeFormatter.getInboxMode();
		bottomBar.setComposerText(entry.content);
		
		if(sendAsSms){
			if(inboxMode == 2){
				if(chatBundle.getChatMode() != -10){
					showWithPreFillMessage(this, chatBundle.chatUri, -10, entry.content);
					overridePendingTransition(0, 0);			
				}
			}else if(inboxMode == 1){
				chatBundle.setManualMessageMode(1, false);
				bottomBar.refreshSendButtonIcon();
			}
		}
	}
	
	/**
	 * Marks the adapter as needing a refresh before rebinding, so every visible row recomputes its
	 * status.
	 */
	public void refreshStatuses() {
		Log.logDebug("ChatActivity: refreshStatuses");
		rowAdapter.setNeedsRefresh(true);
		rowAdapter.notifyDataSetChanged();
	}

	/**
	 * Resets the once-only undelivered flag so the check can run again. Only a call with true,
	 * outside airplane mode, runs it now; onResume passes false and only resets.
	 */
	public void showUndeliveredDialog(boolean data){
		
		final boolean isEnabled = this.getResources().getBoolean(R.bool.is_undelivered_msg_popup_enabled);
		Log.logDebug("ChatActivity: showUndeliveredDialog: isPopupEnabled=", isEnabled);

		if (isEnabled) {
			chatBundle.initialized = false;
			boolean airplaneOn = UIController.isAirplaneModeOn();

			if(data && !airplaneOn){
				handleUndeliveredMessages(undeliveredEntries);
			}
		}
	}
	
	/**
	 * One entry is removed and marked inline; several are handled in the background behind a
	 * progress dialog. The rows leave the adapter first, so the list updates right away.
	 */
	void deleteEntries(List historyEntries) {
		try{
			boolean isRunNow = true;
			if (historyEntries != null && historyEntries.size() > 1) {
				isRunNow = false;
			}
			final MarkHistoryReadTask task = new MarkHistoryReadTask(this, this, historyEntries);

			try{			
				for(HistoryEntry entry : (List<HistoryEntry>) historyEntries){
					rowAdapter.remove(entry);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			if (isRunNow) {
				
				task.doRun();
				
			} else {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.dialog_wait));
				progressDialog.show();
				ThreadManager.post(task, 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses the wait dialog from deleteEntries. In inbox mode 2, unless the chat mode is
	 * already 2, the chat is reopened with sns -10 without an animation.
	 */
	final void finishSendAsSms() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(TimeFormatter.getInboxMode() == 2 && chatBundle.getChatMode() != 2){
			startChatWithThread(this, chatBundle.chatUri, -10, null);
			overridePendingTransition(0, 0);			
		}
	}

	private void dismissUndeliveredDialog(){
		if(undeliveredDialog != null){
			undeliveredDialog.dismiss();
			undeliveredDialog = null;
		}
	}
	
	/**
	 * Respects the user's resend warning setting. In airplane mode the once-only flag is reset so
	 * the prompt can come later; otherwise RCS sending is turned off and a single popup offers to
	 * resend the messages as SMS.
	 */
	private void showMessageUndeliveredDialog(List msgs){

		if (SettingsCallVideoActivity.shouldShowResendAsSmsWarning(this)) {
			
			final boolean airplaneOn = TimeFormatter.isAirplaneModeOn(this);
			if(airplaneOn){
				chatBundle.initialized = false;
				Log.logDebug("ChatActivity: showMessageUndeliveredDialog: ignore, airplane mode is on");
				
			}else{
				if(msgs != null){
					for(HistoryEntry e : (List<HistoryEntry>)msgs){
						Log.logDebug("ChatActivity: showMessageUndeliveredDialog: entry=", e.type, 
								", extra=", e.extraFlags, 
								", sns=", e.errorCode, 
								", content=", e.content
						);
					}
				}
				bottomBar.switchToRcs(false, false);
				dismissUndeliveredDialog();
				
				undeliveredDialog = BeamDialog.showPopUp(this,
						R.string.dialog_info,
						R.string.beamdialog_chat_sendagain_as_sms,
						R.string.popup_service_sms_box_summary,
						true, new PopUpCallback(this, msgs),
						getString(R.string.chat_send_as_sms),
						getString(R.string.dialog_cancel)
				);
			}
		}
	}
	
	/**
	 * The entry is not used; the list always jumps to the adapter's last row.
	 */
	public void scrollToBottom(HistoryEntry entry, ChatRowAdapter adapter){
		getChatListView().setSelection(adapter.getCount() -1);
	}

	/**
	 * Turning the mode off in ghost mode without always-on IM reruns the undelivered check on the
	 * adapter rows; the file transfer area is refreshed in every case.
	 */
	@Override
	public void onModeSwitched(boolean isEnabled) {
		
		if(!isEnabled
				&& BeamApp.getConfig().ghostModeEnabled 
				&& !OblafenController.getInstance().isImAlwaysOn()){
			chatBundle.initialized = false;
			checkUndeliveredMessages((List) null, rowAdapter);
		}
		bottomBar.refreshFtArea();
	}

	/**
	 * Runs the top bar's menu-close animation.
	 */
	@Override
	public void a(SlidingMenu view) {
		Log.logDebug("ChatActivity: onClosed: ");
		topBar.animateMenuClose();	
	}

	/**
	 * Clears the composer focus, so the keyboard leaves no focused field behind the menu, and runs
	 * the menu-open animation.
	 */
	@Override
	public void b(SlidingMenu view) {
		Log.logDebug("ChatActivity: onOpened: ");
		clearBottomBarFocus();
		topBar.animateMenuOpen();	
	}

	/**
	 * Runs only when the default-SMS-app check passes; the conversation is marked read only when
	 * signed in, and errors are only logged.
	 */
	@TargetApi(19)
	final void markMmsAsRead() {
		if(AddressbookUtil.isDefaultSmsAppEnabled(this)){
			try{
				Log.log("ChatActivity: markMmsAsRead:");
				if(!SignInChecker.isSignedIn(this)){
					Log.log("ChatActivity: markMmsAsRead: joyn is not the default sms app therefore return");
				}else{
					getCurrentConversation().markAsRead();
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Only a resolved thread with an id above 0 becomes the active thread; onPause resets it to
	 * -2.
	 */
	@TargetApi(19)
	private void setCurrentThreadConversation() {
		if(AddressbookUtil.isDefaultSmsAppEnabled(this)){
			Conversation conversation = getCurrentConversation();
			Log.log("ChatActivity: setCurrentThreadConversation: conversation:" + conversation);
			if (conversation != null && conversation.getThreadId() > 0L) {
				Log.log("ChatActivity: setCurrentThreadConversation: conversation: threadId" + conversation.getThreadId());
				MessagingNotification.setActiveThread(conversation.getThreadId());
			}
		}
	}

	private Conversation getCurrentConversation() {
		
		// Recipients are formatted for SMS before the thread lookup. MMS group threads use the
		// thread's addresses, single chats use chatUri only, and the participant loop runs only
		// when chatBundle is null. Returns null when the default-SMS-app check fails.
		if(AddressbookUtil.isDefaultSmsAppEnabled(this)){
			HashSet<String> recipients = new HashSet<String>();
			if (groupChatBundle != null && groupChatBundle.hasMultipleParticipants()) {
				String[] addresses = groupChatBundle.getMessageThread().getRecipients().getAddresses();
				if (addresses != null) {
					for (String address : addresses) {
						recipients.add(UIController.formatNumberForSms(getContext(), address));
					}
				}
			} else if (chatBundle != null) {
				if(chatBundle.chatUri != null){
					final String recipientUsername = chatBundle.chatUri.getUsername();
					recipients.add(UIController.formatNumberForSms(getContext(), recipientUsername));
				}
			} else if (groupChatBundle != null) {
				for(Uri recipient : (ArrayList<Uri>) groupChatBundle.participants){
					final String recipientUsername = recipient.getUsername();
					recipients.add(UIController.formatNumberForSms(getContext(), recipientUsername));
				}
			}
			return Conversation.getForRecipients(this, ConversationIdResolver.fromAddresses(recipients, false), true);
		}
		return null;
	} 
	
	@Override
	public void onFullScreenChanged(boolean isFullScreen) {
	}

	@Override
	public void onTypingStarted() {
	}

	@Override
	public void onTypingStopped() {
	}

	@Override
	public void onRecordingStarted() {
	}

	@Override
	public void onRecordingStopped() {
	}

	@Override
	public void onTabSelected(int tab) {
	}

	/**
	 * The menu key toggles the side menu and closes an open panel; Back closes the voice note
	 * panel or else the emoticon panel; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		Log.log("ChatActivity: onKeyUp: keyCode=", keyCode);

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			
			if(voiceNoteShown){
				toggleVoiceNotePanel(true);
			}else if(emoticonShown){
				toggleEmoticonPanel(true);
			}
			
		} else if(keyCode == KeyEvent.KEYCODE_BACK && voiceNoteShown){
			toggleVoiceNotePanel(true);
		} else if(keyCode == KeyEvent.KEYCODE_BACK && emoticonShown){
			toggleEmoticonPanel(true);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Updates the side call icon in the same way onCreate sets it.
	 */
	@Override
	public void onCallEvent() {
		ImageView imageview = (ImageView)findViewById(R.id.chat_side_voice);
		if(TimeFormatter.isWiFiCallingActive())	imageview.setImageResource(R.drawable.icon_chat_side_wifi_call_sel);
		else imageview.setImageResource(R.drawable.icon_chat_side_voice_sel);
	}
	
	/**
	 * The argument selects animation: false switches margins at once, true runs chained fade and
	 * slide animations. In both cases the emoticon panel replaces the voice note panel, the
	 * keyboard is hidden, and the icon state follows emoticonShown.
	 */
	public void toggleEmoticonPanel(boolean closing){

		if(!closing){
			if(!emoticonShown){
				if(voiceNoteShown){
					toggleVoiceNotePanel(false);
				}
				
				UIController.hideKeyboard(this);
				bottomBarLayout.findViewById(R.id.emoticon_container).setVisibility(View.VISIBLE);
				bottomBarLayout.findViewById(R.id.voice_note_view).setVisibility(View.INVISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				
				// listview margin
				ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)bottomBarLayout.getLayoutParams();
				// dpToPx(0) is always 0, so the whole panel is revealed.
				margin.bottomMargin = dpToPx(0);
				bottomBarLayout.requestLayout();
				
				emoticonShown = true;
				bottomBar.setEmoticonKeyboardIconState(true);
			}else{				
				bottomBar.setVisibility(View.VISIBLE);
				
				// listview margin
				ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)bottomBarLayout.getLayoutParams();
				margin.bottomMargin =  emoticonHeight * -1;
				bottomBarLayout.requestLayout();

				emoticonShown = false;
				bottomBar.setEmoticonKeyboardIconState(false);
			}
		}else{ // animated
			if(!emoticonShown){
				// While the panel is open, the composer gets a touch listener that consumes
				// touches, so the keyboard does not come back mid-animation.
				bottomBar.composer.setOnTouchListener(new ConsumeTouchListener(this));
				UIController.hideKeyboard(this);
				
				bottomBar.setEnabled(false);
				
				TranslateAnimation toDown = new TranslateAnimation(0, 0, 0, voiceNoteHeight);
				toDown.setInterpolator(new AccelerateInterpolator());
				toDown.setDuration(250);

				TranslateAnimation upOut = new TranslateAnimation(0, 0, 0, -emoticonHeight);
				upOut.setInterpolator(new AnticipateInterpolator());
				upOut.setDuration(250);
				
				AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setDuration(150);
				
				AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setInterpolator(new AccelerateInterpolator());
				fadeIn.setDuration(150);
				
				// The listeners chain the steps: fade-out starts the slides, and the upward slide
				// starts the fade-in.
				fadeOut.setAnimationListener(new SwitchViewAnimationListener(this, toDown, upOut));
				toDown.setAnimationListener(new ResetMarginAnimationListener(this, upOut));
				upOut.setAnimationListener(new FadeInLayoutListener(this, fadeIn));
				fadeIn.setAnimationListener(new ShowStartAnimationListener(this));
				
				getChatListView().startAnimation(fadeOut);
				bottomBar.startAnimation(fadeOut);
				
				emoticonShown = true;
				bottomBar.setEmoticonKeyboardIconState(true);
			}else{
				bottomBar.composer.setOnTouchListener(new PassThroughTouchListener(this));
				bottomBar.setEnabled(true);
				
				TranslateAnimation upOut = new TranslateAnimation(0, 0, 0, emoticonHeight);
				upOut.setInterpolator(new AccelerateInterpolator());
				upOut.setDuration(250);
				
				AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setDuration(150);
				
				AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setInterpolator(new AccelerateInterpolator());
				fadeIn.setDuration(150);

				upOut.setAnimationListener(new FadeOutListener(this, fadeIn));
				
				fadeOut.setAnimationListener(new HideAndSlideListener(this, upOut));
				
				getChatListView().startAnimation(fadeOut);
				
				emoticonShown = false;
				bottomBar.setEmoticonKeyboardIconState(false);
			}
		}
	}

	/**
	 * Opening works only in portrait and first closes the emoticon panel without animation; in
	 * landscape only a toast appears. Closing either animates the panel down by
	 * voiceNoteSlideDistance or sets the hiding margin at once and resets the recorder.
	 */
	public void toggleVoiceNotePanel(boolean animate){
		
		int orientation = getResources().getConfiguration().orientation;
		
		if(!voiceNoteShown){
			
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				
				if(emoticonShown) toggleEmoticonPanel(false);
				
				bottomBarLayout.findViewById(R.id.emoticon_container).setVisibility(View.INVISIBLE);
				bottomBarLayout.findViewById(R.id.voice_note_view).setVisibility(View.VISIBLE);
				
				if(animate){

					TranslateAnimation toDown = new TranslateAnimation(0, 0, 0, -voiceNoteHeight);
					toDown.setInterpolator(new AnticipateInterpolator());
					toDown.setDuration(250);
					
					AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
					fadeOut.setInterpolator(new AccelerateInterpolator());
					fadeOut.setDuration(150);
					
					AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
					fadeIn.setInterpolator(new AccelerateInterpolator());
					fadeIn.setDuration(150);
					
					toDown.setAnimationListener(new ResetHeightAnimationListener(this, fadeIn));
					fadeOut.setAnimationListener(new HideThenSlideListener(this, toDown));
					fadeIn.setAnimationListener(new ClearPendingAnimationListener(this));
					
					getChatListView().startAnimation(fadeOut);
				}else{
					ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)bottomBarLayout.getLayoutParams();
					margin.bottomMargin = dpToPx(0);
					bottomBarLayout.requestLayout();
				}
				
				voiceNoteShown = true;
				bottomBar.setVoiceNoteVisible(true);
			}else{
				Toast.makeText(UIController.getCurrentActivity(), getString(R.string.voice_note_rotate), Toast.LENGTH_LONG).show();
			}
			
		}else{

			if(animate){
				
				TranslateAnimation downOut = new TranslateAnimation(0, 0, 0, dpToPx(voiceNoteSlideDistance));	
				downOut.setInterpolator(new AccelerateInterpolator());
				downOut.setDuration(250);

				AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setDuration(150);

				AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setInterpolator(new AccelerateInterpolator());
				fadeIn.setDuration(150);

				downOut.setAnimationListener(new HideMarginAnimationListener(this, fadeIn));
				fadeOut.setAnimationListener(new HideAnimationListener(this, downOut));
				fadeIn.setAnimationListener(new ShowListAnimationListener(this));

				getChatListView().startAnimation(fadeOut);
			}else{
				
				// listview margin
				ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)bottomBarLayout.getLayoutParams();
				margin.bottomMargin = -voiceNoteHeight;
				bottomBarLayout.requestLayout();
				voiceNoteView.reset();	
			}
			
			voiceNoteShown = false;
			bottomBar.setVoiceNoteVisible(false);
		}
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 221 dp gives (int)(331.5 + 0.5) = 332 px.
	 */
	int dpToPx(int dp) {
		final float density = getResources().getDisplayMetrics().density;
		return (int)(density * dp + 0.5f);
	}

	public boolean isVoiceNoteVisible(){
		return voiceNoteShown;
	}
	
	public boolean isEmoticonVisible(){
		return emoticonShown;
	}

	public void setupScrollListener(){
		getChatListView().setOnScrollListener(new ScrollStateListener(this));
	}

	public boolean isLayoutPending(){
		return pendingLayoutFlag;
	}

	public void setActiveDialog(Dialog dialog){
		activeDialog = dialog;
	}

	/**
	 * Counts only a registered dialog that is currently showing.
	 */
	public boolean isDialogShowing(){
		return activeDialog != null && activeDialog.isShowing();
	}

	/**
	 * Recomputes the sliding menu width when the orientation changes, because it depends on the
	 * display width, and closes the voice note panel and cancels recording on rotation to
	 * landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.log("ChatActivity: onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation != lastOrientation) {
			slidingMenu.setBehindWidth(getWindowManager().getDefaultDisplay().getWidth()
					- TimeFormatter.dpToPx(this, 150.0F));
		}
		lastOrientation = newConfig.orientation;
		
		// voice notes are only available in portrait
		if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE && voiceNoteShown) {
			toggleVoiceNotePanel(false);
			voiceNoteView.cancelRecording();
			Toast.makeText(UIController.getCurrentActivity(), getString(R.string.voice_note_rotate), Toast.LENGTH_LONG).show();
		}
	}
}
