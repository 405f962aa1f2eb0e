/*
 * Runs a dial pad screen with a recent-calls list in a sliding drawer. Key presses append
 * characters to the dialedDigits buffer and mirror them into numberDisplay, and each click
 * schedules a contact lookup on the current digits. The call button either recalls the last call's
 * number into an empty pad or hands over to placeCall, which chooses a call route from
 * configuration, service capabilities and preferences. Tab areas change currentTab and post
 * ResetTask or ReloadTask through the shared UI handler. Listeners are registered in onCreate and
 * onResume and removed in onDestroy and onPause, and call history loads on a separate thread.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.calllog.CallLogLoader;
import com.meldevo.beam.receiver.CallEventListener;
import com.meldevo.beam.receiver.NetworkStateReceiver;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.beam.views.RecentCallAdapter;
import com.meldevo.beam.views.RepeatAnimationListener;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClientListener;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

/**
 * Dial pad and recent-calls screen built as a ListFragment over android.R.id.list. It implements
 * many client, buddy-list, session and progress callback interfaces, and most of those callbacks
 * are empty; the ones that matter post refresh tasks to the UI handler or to TaskScheduler. Create
 * it through newInstance or newInstanceForTab so that onCreate finds an arguments Bundle.
 */
public class KeypadScreenFragment extends ListFragment implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener,
		CallEventListener, ProgressCallback, BuddyListCallback, ActivityCallbacks, 
		ActionCallback, OblafenClientListener, MMtelSessionListener {
	
	private static final String TAG = KeypadScreenFragment.class.getSimpleName();
	/**
	 * Bundle key that newInstanceForTab uses to store the starting tab; when onCreate finds no
	 * value under it, the fragment starts on TAB_PHONE.
	 */
	private static String tabExtraKey = "EXTRA_TAB";
	
	/**
	 * Always attaches a Bundle, even an empty one, because onCreate calls getSerializable on
	 * getArguments() without a null check.
	 */
	public static KeypadScreenFragment newInstance() {
		final Bundle arguments = new Bundle();
		return withArguments(arguments);
	}
	
	public static KeypadScreenFragment newInstanceForTab(TabType tab) {
		final Bundle arguments = new Bundle();
		arguments.putSerializable(tabExtraKey, tab);
		return withArguments(arguments);
	}
	
	private static KeypadScreenFragment withArguments(final Bundle arguments) {
		final KeypadScreenFragment fragment = new KeypadScreenFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Raw dialed characters and the source for placeCall and for the lookups; numberDisplay may
	 * show the same characters with formatting added by PhoneNumberFormattingTextWatcher. The
	 * capacity of 20 is only the initial size, and the builder grows past it.
	 */
	final StringBuilder dialedDigits = new StringBuilder(20);

    TextView numberDisplay;
    ImageButton eraseButton;
    private TabType currentTab = TabType.TAB_PHONE;
    /**
     * Indices 0 to 9 hold the digit keys, index 10 the key that enters '#', and index 11 the star
     * key; onCreateView fills every slot before it loops over them, so none may be null.
     */
    private final View[] keyViews = new View[12];
    static int keypadKeyCount = 13;

	private ToneGenerator toneGenerator;
	/**
	 * Set when a long press on key 0 appends '+'. That long press returns false, so Android still
	 * delivers the click that follows; the flag swallows that one click so the pad reads "+" and
	 * not "+0".
	 */
	private boolean suppressZeroKey;
	/** Key press sound */
	private SoundPool soundPool;
	/**
	 * Stream id that stopTones passes to SoundPool.stop when it silences the key sound.
	 */
	private int soundStreamId;

	/**
	 * Created again for each view; onClick passes it the buffer after every click, and switching
	 * to the history tab hides its drop-down.
	 */
	private DialpadLookupHelper dialerController;

	private RelativeLayout searchTabLayer;
	private RelativeLayout historyTabLayer;

	private TextView voicemailKeyText;
	RecentCallAdapter recentCallAdapter;
	final CallLogLoader historyLoader = new CallLogLoader();
	ListView callListView;
	List callHistory;
	/**
	 * Set true whenever the view is built and cleared only when refreshTab handles the recent-call
	 * tab.
	 */
	boolean needsTabRefresh = true;
	final Handler uiHandler = new Handler();
    
    /**
     * Number that onActivityResult adds to the contact picked in request 424.
     */
    Uri pendingUri;
    
    SlidingDrawer keypadDrawer;
    
    /**
     * Checked on resume: when true, restoreKeypadViews makes the dial views visible again and
     * clears the flag.
     */
    boolean keypadHidden;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
        
		// The arguments must exist (see the factories); a missing tab value falls back to
		// TAB_PHONE.
		final Bundle arg = getArguments();
		final Serializable tab = arg.getSerializable(tabExtraKey);
		currentTab = (tab == null ? TabType.TAB_PHONE : (TabType)tab);
		Log.log("KeypadScreenExtended: onCreate: curTab =", currentTab, " tab=", tab);

		// Paired with removeListener in onDestroy, so the fragment receives onNetworkChanged for
		// its whole life and not only while resumed.
		NetworkStateReceiver.addListener(this);
        
		// A failure here is only printed, so a fragment can exist without session events;
		// onDestroy still calls removeSessionListener without a guard.
		try {
			VoiceCallHandler.getInstance().addSessionListener(this);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.keypad_screen_extended, container, false);
        
        dialerController = new DialpadLookupHelper(this);

        numberDisplay = (TextView) view.findViewById(R.id.keypad_top_text);
        numberDisplay.setText("");
        // The watcher reformats the displayed text as it changes, so the display can differ from
        // dialedDigits; placeCall reads the buffer to build the address and reads the display only
        // to test for emptiness.
        numberDisplay.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        keyViews[0] = view.findViewById(R.id.keypad_key0);
        keyViews[1] = view.findViewById(R.id.keypad_key1);
        keyViews[2] = view.findViewById(R.id.keypad_key2);
        keyViews[3] = view.findViewById(R.id.keypad_key3);
        keyViews[4] = view.findViewById(R.id.keypad_key4);
        keyViews[5] = view.findViewById(R.id.keypad_key5);
        keyViews[6] = view.findViewById(R.id.keypad_key6);
        keyViews[7] = view.findViewById(R.id.keypad_key7);
        keyViews[8] = view.findViewById(R.id.keypad_key8);
        keyViews[9] = view.findViewById(R.id.keypad_key9);
        keyViews[10] = view.findViewById(R.id.keypad_key_p);
        keyViews[11] = view.findViewById(R.id.keypad_key_star);
        
        // Every key gets both listeners: the touch listener plays the key sound on release and
        // returns false, which lets the click listener then append the character.
        for(View btn : keyViews) {
        	btn.setOnClickListener(this);
        	btn.setOnTouchListener(this);
        }
        
        // Only keys 0 and 1 react to long presses: key 0 enters '+' and key 1 dials voicemail.
        keyViews[0].setOnLongClickListener(this);
        keyViews[1].setOnLongClickListener(this);
        
        view.findViewById(R.id.keypad_call_button).setOnClickListener(this);
        view.findViewById(R.id.keypad_video_call_button).setOnClickListener(this);

        // The video button, its separator, the settings area and the history separator are hidden,
        // yet the click listeners set nearby stay attached.
        view.findViewById(R.id.keypad_video_call_button).setVisibility(View.GONE);
        view.findViewById(R.id.keypad_video_call_sep).setVisibility(View.GONE);
        view.findViewById(R.id.keypad_settings_erea).setVisibility(View.GONE);
        view.findViewById(R.id.keypad_call_history_sep).setVisibility(View.GONE);
        view.findViewById(R.id.keypad_call_history_erea).setOnClickListener(this);
        view.findViewById(R.id.keypad_search_erea).setOnClickListener(this);
        view.findViewById(R.id.keypad_settings_erea).setOnClickListener(this);

        voicemailKeyText = (TextView)view.findViewById(R.id.keypad_key1_txt);

        eraseButton = (ImageButton) view.findViewById(R.id.keypad_erase_button);
        eraseButton.setOnClickListener(this);
        eraseButton.setOnLongClickListener(this);
		eraseButton.setEnabled(false);

		view.findViewById(R.id.search_close_button).setOnClickListener(this);
		
		// ListFragment requires the android.R.id.list id; the transparent selector removes the
		// pressed highlight on rows.
		callListView = (ListView)view.findViewById(android.R.id.list);
		callListView.setSelector(R.drawable.transparent);
		
		// The list is registered for a context menu, but onCreateContextMenu adds no items and
		// onContextItemSelected returns false.
		registerForContextMenu(callListView);

		View topArea = view.findViewById(R.id.keypad_main_layout);
		if(topArea != null) {
			// A resource id of 0 from the theme means there is no override, so the layout's own
			// background stays.
			int drawable = ThemeWrapper.getKeypadBackgroundRes(view.getContext(), 0);
			if(drawable != 0)
				topArea.setBackgroundResource(drawable);
		}

		View slideArea = view.findViewById(R.id.slidingDrawer_content);
		if(slideArea != null) {
			int drawable = ThemeWrapper.getKeypadBackgroundRes(view.getContext(), 0);
			if(drawable != 0)
				slideArea.setBackgroundResource(drawable);
		}

		keypadDrawer = (SlidingDrawer)view.findViewById(R.id.SlidingDrawer);
		keypadDrawer.setOnDrawerScrollListener(new DrawerScrollListener(this));
		keypadDrawer.setOnDrawerOpenListener(new DrawerOpenedListener(this));
		keypadDrawer.setOnDrawerCloseListener(new DrawerClosedListener(this));

		searchTabLayer = (RelativeLayout)view.findViewById(R.id.keypad_search_erea_2);
		historyTabLayer = (RelativeLayout)view.findViewById(R.id.keypad_call_history_erea_2);

		// The view starts with the drawer open and a tab refresh pending; the tab-layer visibility
		// is then set through scheduleDrawerUpdate.
		needsTabRefresh = true;
		keypadDrawer.open();
		
		scheduleDrawerUpdate();
		
		updateVoicemailIcon();
		
		return view;
	}
	
	@Override
	public void onViewCreated(View v, Bundle b) {
		super.onViewCreated(v, b);
	}
	
	/**
	 * The voicemail drawable is added to key 1, beside its digit, only when a non-empty voicemail URI is
	 * configured; it is never removed here.
	 */
	private void updateVoicemailIcon() {
		if(voicemailKeyText != null) {
			try {
				String voicemail = OblafenController.getInstance().getConfig("voicemail_uri");
				if(voicemail != null && voicemail.length() > 0) {
					voicemailKeyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.keypad_1_voicemail);
				}
			}
			catch(Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Defers tab-layer visibility by 200 ms through StatusRefreshTask on the shared UI handler;
	 * when no handler exists yet, updateTabVisibility runs at once so the layers are never left
	 * unset.
	 */
	final void scheduleDrawerUpdate() {
		Handler h = UIController.getUiHandler();
		if(h == null) {
			updateTabVisibility();
		}
		else {
			h.postDelayed(new StatusRefreshTask(this), 200);
		}
	}
	
	/**
	 * The two layers are exclusive: with the drawer open, the history layer shows and the search
	 * layer is gone, and a closed drawer gives the reverse. Requires onCreateView to have run,
	 * because the drawer and layers are read without null checks.
	 */
	final void updateTabVisibility() {
		if(keypadDrawer.isOpened()) {
			searchTabLayer.setVisibility(View.GONE);
			historyTabLayer.setVisibility(View.VISIBLE);
		}
		else {
			searchTabLayer.setVisibility(View.VISIBLE);
			historyTabLayer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancels the missed-call notification and marks calls read; markMissedCallsRead also
	 * refreshes the badge, so the badge drops to zero before the list is shown.
	 */
	final void refreshHistoryList() {
		BeamNotifications.cancelMissedCallNotification(getActivity());
        markMissedCallsRead();
	    callListView.setVisibility(View.VISIBLE);
	}

	/**
	 * The SoundPool is released once and the field nulled, so a later stopTones skips it; both
	 * listeners registered in onCreate are removed here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(soundPool != null) {
			try {
				soundPool.release();
				soundPool = null;
			}
			catch(Throwable t) {
				t.printStackTrace();
			}
		}
		NetworkStateReceiver.removeListener(this);
		VoiceCallHandler.getInstance().removeSessionListener(this);
	}
	
	/**
	 * With no local user URI, nothing is marked and errors are only printed, but the badge is
	 * refreshed in every case so it reflects whatever the store holds.
	 */
	public void markMissedCallsRead() {
		try {
			String localUri = OblafenController.getInstance().getLocalUserUri();
			if(localUri != null) {
				HistoryHandler.markCallsAsRead(getActivity().getContentResolver(), localUri);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		refreshMissedBadge();
	}
	
	@Override
	public void onResume() {
		super.onResume();

        Log.log("KeypadScreenExtended onResume");

		TimeFormatter.refreshBackToCallBar(UIController.getCurrentActivity(), getView(), this);

		boolean ready = false;
		
		OblafenController.getInstance().getListener().addListener(this);

		try {
			// The dial views come back before the readiness check, so a screen left after
			// animateAndCall is restored even when the service is not ready.
			restoreKeypadViews();
			ready = BeamApp.isServiceReady();
			if(ready) {
				boolean activeCall = VoiceCallHandler.getInstance().isCallActive();
				boolean canMakeCall = VoiceCallHandler.getInstance().canMakeCall();
				// The badge and the tab refresh are skipped only when a call is active and no new
				// call can be made.
				if(!activeCall || canMakeCall) {
					refreshMissedBadge();
					scheduleRefresh();
				}
				
				// Digits left from before the pause keep the erase button enabled, since the view
				// may have been rebuilt with it disabled.
				if(dialedDigits.length() > 0) {
					eraseButton.setEnabled(true);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undoes what animateAndCall leaves behind: it makes visible the faded keys table, erase
	 * button and number text and the tab bar that was set invisible, and it clears the top bar's
	 * slide, which setFillAfter(true) would otherwise hold in place.
	 */
	private void restoreKeypadViews() {
		if(keypadHidden) {
			keypadHidden = false;
			getView().findViewById(R.id.keypad_keys_table).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.keypad_tab_bar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.keypad_erase_button).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.keypad_top_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.keypad_top_bar).clearAnimation();
		}
	}

	/**
	 * postAtTime takes an absolute uptime in milliseconds, so 500 names a moment already past once
	 * the device has been up half a second, and ReloadTask runs at the next turn of the handler's
	 * queue. With no UI handler, nothing is posted.
	 */
	private void postDelayedTabRefresh() {
		if(UIController.getUiHandler() != null) {
			UIController.getUiHandler().postAtTime(new ReloadTask(this), 500);
		}
	}

	/**
	 * Does nothing when the view is gone. A count of 0 hides the badge, and any positive count is
	 * shown as text, for example 3 gives "3".
	 */
	final void refreshMissedBadge() {
		View view = getView();
		if(view != null) {
			try {
				TextView countView = (TextView) view.findViewById(R.id.keypad_missed_calls_badge);
				int missedCallCount = getMissedCallCount();
				Log.log("KeypadScreenExtended: refreshBadges: missedCallCount = ", missedCallCount);
				if (missedCallCount > 0){
					countView.setText(String.valueOf(missedCallCount));
					countView.setVisibility(View.VISIBLE);
				} else {
					countView.setVisibility(View.GONE);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			View backBar = view.findViewById(R.id.keypad_call_history_erea);
			DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
			// Only DENSITY_MEDIUM (160 dpi) and DENSITY_LOW (120 dpi) screens use the glowing
			// back-to-call tile; all other densities take the else branch.
			boolean standardDensity = (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM || dm.densityDpi == DisplayMetrics.DENSITY_LOW);
			// The glow runs only while a call is active and the recent-call tab is not current;
			// otherwise any running animation is cleared and the plain selector background comes
			// back.
			if(VoiceCallHandler.getInstance().isCallActive() && currentTab != TabType.TAB_RECENT_CALL && standardDensity) {
				backBar.setBackgroundResource(R.drawable.back_to_call_bg_tile_new_low);
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.active_call_glow);
				anim.setAnimationListener(new RepeatAnimationListener(backBar));
				backBar.startAnimation(anim);
			}
			else {
				backBar.clearAnimation();
				backBar.setBackgroundResource(R.drawable.gen_button_selector);
			}
		}
	}

	/**
	 * Returns 0 when there is no local user URI or the history query throws, so callers never need
	 * to handle a failure.
	 */
	private int getMissedCallCount() {
		try {
			String localUri = OblafenController.getInstance().getLocalUserUri();
			if(localUri != null) {
				return HistoryHandler.getUnreadExtraCount(getActivity().getContentResolver(), localUri);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		scheduleRefresh();
		loadCallHistoryInBackground();
	}
	
	@Override
	public void onStop() {
		super.onStop();

		Log.log(TAG, " onStop:");
		// Saves preferences, including the SETTING_PHONE_TAB value that refreshTab records for the
		// last tab shown.
		PortalPreferences.getInstance().savePreferences();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.log(TAG, " onDestroyView:");

		// The adapter's cache and items are emptied before the field is nulled, and the list is
		// detached from it, so the next onCreateView starts with no adapter.
		ListView lv = (ListView) getView().findViewById(android.R.id.list);
		if (null != recentCallAdapter){
			recentCallAdapter.clearCache();
			recentCallAdapter.clear();
		}
		recentCallAdapter = null;
		lv.setAdapter(null);
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		
        Log.log("KeypadScreenExtended onClick");

        if (id == R.id.search_close_button){
        	// intentionally empty.
        }
        else if (id == R.id.keypad_erase_button) {
    		// For "123", lastIndex is 2, the buffer becomes "12" and erase stays enabled; for "1",
    		// lastIndex is 0, the buffer empties and erase is disabled; on an empty buffer,
    		// lastIndex is -1, nothing is removed and erase is disabled.
    		final int lastIndex = dialedDigits.length() - 1;
    		if (lastIndex > -1) {
    			dialedDigits.setLength(lastIndex);
    			numberDisplay.setText(dialedDigits.toString());
    		}

    		if (lastIndex <= 0) {
    			eraseButton.setEnabled(false);
    		}
    		else {
    		    eraseButton.setEnabled(true);
    		}
    	}
        else if (id == R.id.keypad_key0) {
        	// Consumes the click that follows the '+' long press once, then clears the flag so the
        	// next tap on 0 appends normally.
        	if (suppressZeroKey) {
        		suppressZeroKey = false;
        	}
        	else {
        	// append the new char to the end
    		appendDigit('0');
        	}
        }
        else if (id == R.id.keypad_key1) appendDigit('1');
        else if (id == R.id.keypad_key2) appendDigit('2');
        else if (id == R.id.keypad_key3) appendDigit('3');
        else if (id == R.id.keypad_key4) appendDigit('4');
        else if (id == R.id.keypad_key5) appendDigit('5');
        else if (id == R.id.keypad_key6) appendDigit('6');
        else if (id == R.id.keypad_key7) appendDigit('7');
        else if (id == R.id.keypad_key8) appendDigit('8');
        else if (id == R.id.keypad_key9) appendDigit('9');
        else if (id == R.id.keypad_key_p) appendDigit('#');
        else if (id == R.id.keypad_key_star) appendDigit('*');

        else if (id == R.id.keypad_call_history_erea) {
        	// Marks the history tab as current and queues both refresh tasks; hiding the lookup
        	// drop-down keeps it from covering the list.
        	currentTab = TabType.TAB_RECENT_CALL;
        	scheduleRefresh();
        	postDelayedTabRefresh();
			dialerController.hideDropDown();
        }

        else if (id == R.id.keypad_settings_erea) {
        	currentTab = TabType.TAB_SETTINGS;
        	scheduleRefresh();
        	postDelayedTabRefresh();
        }
        else if (id == R.id.keypad_call_button) {
        	// An empty or blank display switches to recall mode: the buffer is cleared and
        	// refilled from the latest history entry. A formatted value such as "12-34" loses its
        	// dashes and becomes "1234", and each character is appended without posting so the
        	// display updates right away. When there is no entry, the pad stays empty.
        	if(numberDisplay.getText().toString().trim().length() == 0) {
        		dialedDigits.setLength(0);
				HistoryEntry entry = CallLogLoader.getLastCallEntry(getActivity().getContentResolver(), OblafenController.getInstance().getLocalUserUri(), null);
				if(entry != null) {
					String val = StyleHelper.formatDisplayNumber(entry.remoteUri, getString(R.string.contact_unknown));
					val = val.replace("-", "");
					for(int i = 0; i < val.length(); i++) {
						appendDigit(val.charAt(i), false);
					}
					eraseButton.setEnabled(true);
				}
        	}
        	else {
        		placeCall(false, null);
        	}
        }
        else if (id == R.id.keypad_search_erea) {
        	currentTab = TabType.TAB_PHONE;
        	scheduleRefresh();
        	postDelayedTabRefresh();
        }
        else if (id == R.id.keypad_video_call_button) {
        	placeCall(true, null);
        }
        else if (id == R.id.back_to_call_btn){
        	// open the call UI
        	TimeFormatter.openCallScreenDefault(UIController.getCurrentActivity());
        }
        
        if(toneGenerator != null) {
        	toneGenerator.stopTone();
        }

        dialerController.scheduleLookup(dialedDigits.toString());
	}

	/**
	 * Posts ResetTask with postAtTime and an absolute uptime of 100 ms, which has already passed,
	 * so it runs at the next turn of the handler's queue; with no UI handler, nothing happens.
	 */
	final void scheduleRefresh() {
		if(UIController.getUiHandler() != null) {
			UIController.getUiHandler().postAtTime(new ResetTask(this), 100);
		}
	}

	/**
	 * Applies currentTab to the view; does nothing when the view is gone.
	 */
	final void refreshTab() {
        View root = getView();
        Log.log("KeypadScreenExtended: refreshTab: view = ", root, " curTab =", currentTab);

		if(root != null) {
			// Exactly one of the three tab areas ends up selected, since each one compares
			// currentTab with a different TabType.
			root.findViewById(R.id.keypad_search_erea).setSelected(currentTab == TabType.TAB_PHONE);
			root.findViewById(R.id.keypad_call_history_erea).setSelected(currentTab == TabType.TAB_RECENT_CALL);
	        root.findViewById(R.id.keypad_settings_erea).setSelected(currentTab == TabType.TAB_SETTINGS);

	        if(CustomerVariations.isPlainKeypadVariant(BeamApp.getConfig())) {
	        	((TextView)root.findViewById(R.id.keypad_call_text)).setText("");
	        	// The plain keypad variant removes the drawables under the key labels and sets
	        	// each label to the default key text size plus 10 px, applied as raw pixels.
	        	int defSize = (int)getResources().getDimension(R.dimen.keypad_key_text_size);
	        	int[] ids = new int[] {R.id.keypad_key1_txt, R.id.keypad_key2_txt, R.id.keypad_key3_txt, R.id.keypad_key4_txt, R.id.keypad_key5_txt, R.id.keypad_key6_txt, R.id.keypad_key7_txt, R.id.keypad_key8_txt, R.id.keypad_key9_txt, R.id.keypad_key_star_txt, R.id.keypad_key_p_txt };
	        	for(int id : ids) {
	        		TextView tv = (TextView)root.findViewById(id);
	        		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	        		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defSize + 10);
	        	}
	        }
	        
	        // The recent-call tab records "false" and the phone tab records "true" under
	        // SETTING_PHONE_TAB; the settings tab leaves the stored value as it was.
	        if(currentTab == TabType.TAB_RECENT_CALL) {
	        	PortalPreferences.getInstance().put("SETTING_PHONE_TAB", "false");

	        	// The empty-list text appears only when an adapter exists and has no items; with
	        	// no adapter yet, nothing is shown.
	        	if ((null != recentCallAdapter) && recentCallAdapter.isEmpty()) {
	        		TextView empty = (TextView) getView().findViewById(R.id.keypad_empty_list_text);
	        		empty.setVisibility(View.VISIBLE);
	        		empty.setText(R.string.keypad_empty);
	        	}

				BeamNotifications.cancelMissedCallNotification(getActivity());
                markMissedCallsRead();
	            needsTabRefresh = false;
	        } else if (currentTab == TabType.TAB_PHONE) {
	        	PortalPreferences.getInstance().put("SETTING_PHONE_TAB", "true");
	        }
	        
		    callListView.setVisibility(View.VISIBLE);

		    root.findViewById(R.id.keypad_top_bar).setVisibility(View.VISIBLE);
	        root.findViewById(R.id.keypad_keys_table).setVisibility(View.VISIBLE);
			root.findViewById(R.id.keypad_call_bar).setVisibility(View.VISIBLE);
			root.findViewById(R.id.keypad_erase_button).setVisibility(View.VISIBLE);
			
	        try {
	        	// Only with Wi-Fi calling enabled does the call label change: one text and the
	        	// Wi-Fi call icon while Wi-Fi calling is active, another text and the plain voice
	        	// icon otherwise. Errors are printed and the label is left as it was.
	        	if (BeamApp.getConfig().wifiCallingEnabled) {
	        			Log.log("KeypadScreenExtended: refreshTab: isWifiCallingActivity: ", TimeFormatter.isWiFiCallingActive());
	        		if (TimeFormatter.isWiFiCallingActive()) {
						((TextView)root.findViewById(R.id.keypad_call_text)).setText(R.string.keypad_smartcall_text);
						((TextView)root.findViewById(R.id.keypad_call_text)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_voicecall_vowifi, 0, 0, 0);
	        		}
	        		else {
						((TextView)root.findViewById(R.id.keypad_call_text)).setText(R.string.keypad_smartcall_text_2);
						((TextView)root.findViewById(R.id.keypad_call_text)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_voicecall, 0, 0, 0);
	        		}
	        	}
	        }
	        catch(Exception e) {
	        	e.printStackTrace();
	        }
		}
	}

	/**
	 * Dials addr, or the pad's contents when addr is null, choosing video or voice routing.
	 * Returns early when the display is empty or no address can be built.
	 */
	public void placeCall(boolean as_video, String addr) {

		RcsMessagingService messagingService = OblafenController.getInstance().getMessagingService();

        Log.log("KeypadScreenExtended placeCall remoteUri:" + addr);
        
        Uri dialUri = null;
        
        try {
        	// Remembers that the address came from the pad; only then may the voice path run
        	// animateAndCall instead of opening the in-call screen directly.
        	boolean checkAddr = addr == null;

			if(addr == null) {
        		String dialedDigitStr = numberDisplay.getText().toString();
        		if(dialedDigitStr == null || dialedDigitStr.length() == 0) {
        			return;
        		}
        		String str = dialedDigits.toString();
        		// With Wi-Fi calling, the buffer "123" becomes "tel:123"; otherwise
        		// ContactHelper.formatToSipUri builds the address, and a null or empty result ends
        		// the call attempt below.
        		addr = BeamApp.getConfig().wifiCallingEnabled ? ("tel:" + str) : ContactHelper.formatToSipUri(str);
			}
        	
	        Log.log("KeypadScreenExtended: placeCall: dialUri=", addr);
	
	        if(addr == null || addr.length() == 0) {
	        	return;
	        }
	        
			dialUri = new Uri(addr);
			
			// Both checks can throw and are handled by the catch clauses below; dialUri is already
			// set, so the RuntimeException handler can reuse it.
			VoiceCallHandler.getInstance().checkCanMakeCall(addr);
			OblafenController.requireConnected();
	        
	        Contact contact = ContactHelper.getContactByAndroidUri(getActivity().getContentResolver(), dialUri);
			// A blocked address opens the unblock dialog, named by the contact's display name when
			// the number matches a contact or by the raw address otherwise, and stops here.
			if(messagingService.isBlockedUri(addr)) {
	        	Log.log(new Object[] { "KeypadScreenExtended placeCall contact is blocked: true" });
				BeamDialog.showUnblockBeforeActionDialog(getActivity(), contact != null ? contact.displayName : addr, dialUri, null);
				return;
			}
			
			Log.log(new Object[] { "KeypadScreenExtended placeCall contact is blocked: false" });
	        
	        if(as_video) {
	        	if(TimeFormatter.isVideoCallEnabled()) {
			        // Video needs both the feature switch and this capability check. Without the
			        // capability, the TotalComms.enableVCoIP setting picks the message: "2" gives
			        // the Wi-Fi variant and any other value gives the general one.
			        if(OblafenController.getInstance().hasServiceCap(24576)) {
			        	TimeFormatter.placeVideoCall(UIController.getCurrentActivity(), new Uri(addr));
			        }
			        else {
						String ca = OblafenController.getInstance().getConfig("TotalComms.enableVCoIP");
						if ("2".equals(ca))
							UIController.showMessage(getActivity().getString(R.string.dialog_info), getActivity().getString(R.string.keypad_video_call_error_msg_wifi));
						else
							UIController.showMessage(getActivity().getString(R.string.dialog_info), getActivity().getString(R.string.keypad_video_call_error_msg_gen));
			        }
                }
                else{
                    BeamDialog.showFeatureNotAvailableDialog(UIController.getCurrentActivity());
                }
	        }
	        else {
	        	// Voice routing in priority order: Wi-Fi calling uses placeWiFiOrCSCall, HD voice
	        	// goes on to the capability logic, and anything else shows the
	        	// feature-not-available dialog.
	        	if (BeamApp.getConfig().wifiCallingEnabled) {
	        		TimeFormatter.placeWiFiOrCSCall(getActivity(), addr);
        		}
        		else if (TimeFormatter.isHDVoiceCallEnabled()) {
        			boolean alwaysCall = BeamApp.getConfig().ignoreCaps;
					Log.logDebug("KeypadScreen: placeCall: ignoreCaps=", alwaysCall);
        			// ignoreCaps skips every capability and discovery step and opens the in-call
        			// screen directly.
        			if(alwaysCall) {
	        			DialerInCallActivity.show(UIController.getCurrentActivity(), addr, 1);
	        		}
	        		else {
			        	if(OblafenController.getInstance().hasServiceCap(36864)) {
			        		// With the capability present, the USE_DISCOVERY_FOR_CALLS preference
			        		// sends the call through discovery first; otherwise a pad-entered
			        		// number plays the dial animation and an address passed in opens the
			        		// in-call screen at once.
			        		boolean discover = PortalPreferences.getInstance().getBoolean("USE_DISCOVERY_FOR_CALLS");
				        	if(discover) {
		        				DiscoveryCallCapActivity.start(UIController.getCurrentActivity(), new Uri(addr));
		        			}
				        	else if(checkAddr) {
		        				animateAndCall(false, addr, null);
		        			}
		        			else {
		        				DialerInCallActivity.show(UIController.getCurrentActivity(), addr, 1);
		        			}
	        			}
				        else {
	        				TimeFormatter.placeCallWithWifiCheck(getActivity(), new Uri(addr));
	        			}
	        		}
	        	}
	        	else {
	        		BeamDialog.showFeatureNotAvailableDialog(getActivity());
	        	}
	        }
        }
        catch(PortalErrorException e) {
        	// The two specific exceptions come before the general RuntimeException handler, so an
        	// invalid number shows its dialog and an existing call resumes the active call screen.
        	e.printStackTrace();
        	TimeFormatter.showInvalidNumberDialog(UIController.getCurrentActivity(), false);
        }
        catch(CallAlreadyActiveException e) {
        	e.printStackTrace();
        	UIController.notifyResume();
        }
		catch(RuntimeException e) {
			// fall back to the regular call when the number is known, else report the failure
			if(BeamApp.getConfig().wifiCallingEnabled) {
				// With Wi-Fi calling, the fallback call happens only if the Uri was built before
				// the failure; otherwise nothing is reported.
				if(dialUri != null) {
					TimeFormatter.placeCallWithWifiCheck(getActivity(), dialUri);
				}
			}
			else {
				BeamDialog.showJoynNotConnectedDialog(getActivity());
			}
		}
        catch(Exception e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Builds a vertical slide from its resting position to the Y offset from, with deceleration
	 * and the given start delay. The 300 ms duration holds only until a caller sets the set's own
	 * duration, as animateAndCall does with 500.
	 */
	public static AnimationSet createSlideAnimation(long offset, int from) {
		AnimationSet set = new AnimationSet(true);
		
		Animation anim = new TranslateAnimation(0.0F, 0.0F, 0.0F, from);
		anim.setDuration(300);
		anim.setInterpolator(new DecelerateInterpolator());
		set.addAnimation(anim);
		
		set.setStartOffset(offset);
		
		return set;
	}

	/**
	 * Fades out the keys table, erase button and number text and hides the tab bar at once, while
	 * the top bar slides up; restoreKeypadViews reverses all of this. The animation listener on
	 * the slide receives the address, the contact name and the activity.
	 */
	private void animateAndCall(boolean as_video, String addr, String recentEntryContactName) {
		
		fadeOutById(R.id.keypad_keys_table);
		
		getView().findViewById(R.id.keypad_tab_bar).setVisibility(View.INVISIBLE);
		View topBar = getView().findViewById(R.id.keypad_top_bar);
		// Negating the bar's top moves it up by its own offset to the parent's top edge; a bar at
		// top 120 slides by -120.
		AnimationSet set = createSlideAnimation(0L, topBar.getTop() * -1);
		
		set.setAnimationListener(new DialAnimationListener(this, addr, recentEntryContactName, getActivity()));
		set.setDuration(500);
		set.setFillAfter(true);
		topBar.startAnimation(set);
		
		fadeOutById(R.id.keypad_erase_button);
		fadeOutById(R.id.keypad_top_text);
	}

	/**
	 * AnimationListenerHideWhenOver gets the faded view; the 500 ms duration replaces whatever the
	 * fadeout resource specifies.
	 */
	private void fadeOutById(int btnId) {
		View btn = getView().findViewById(btnId);
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
		anim.setAnimationListener(new AnimationListenerHideWhenOver(btn));
		anim.setDuration(500);
		btn.startAnimation(anim);
	}

	private void appendDigit(char ch) {
		appendDigit(ch, true);
	}

	/**
	 * The buffer changes at once in both modes. With post, the display catches up when
	 * DigitAppendTask runs, so the buffer briefly leads the display; without post, the display is
	 * appended in the same call, which the recall loop relies on.
	 */
	private void appendDigit(char ch, boolean post) {
    	dialedDigits.append(ch);
    	if(post) {
    		numberDisplay.post(new DigitAppendTask(this, ch));
    	}
    	else {
    		numberDisplay.append("" + ch);
    	}
	}

	/**
	 * Each silencer is skipped when its field is null, and any failure is printed so a touch
	 * handler never throws.
	 */
	private void stopTones() {
		try {
			if(toneGenerator != null) {
				toneGenerator.stopTone();
			}
			if(soundPool != null) {
				soundPool.stop(soundStreamId);
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int action = e.getAction();
		Log.log("KeypadScreenExtended: onTouch: action = ", action);
		if(action == MotionEvent.ACTION_UP) {
			int id = v.getId();
	        if (id == R.id.keypad_key0) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key1) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key2) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key3) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key4) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key5) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key6) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key7) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key8) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key9) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key_p) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        else if (id == R.id.keypad_key_star) { SoundEffectController.getInstance().playSoundOnRingStream(14); }
	        stopTones();
		}
		else if(action == MotionEvent.ACTION_CANCEL) {
			stopTones();
		}
		return false;
	}
	
	@Override
	public void onComplete() {
		refreshMissedBadge();
		if(UIController.getUiHandler() != null) {
			UIController.getUiHandler().post(new CallRefreshTask(this));
		}
	}
	
	/**
	 * Starts a new thread on every call with no check for a load already running; both the
	 * activity and the view must be present.
	 */
	final void loadCallHistoryInBackground() {
		if(getActivity() != null && getView() != null) {
			new Thread(new CallHistoryLoadTask(this)).start();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == 424){
			
	        ArrayList<Parcelable> list = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");

			Uri personUri = (Uri)list.get(0);
			TimeFormatter.editContactAddNumber(getActivity(), personUri, pendingUri);
		}
		
		// For 425 and 426, a null Intent gets an info message (contact created or contact
		// modified); otherwise the contact card opens only when a UID can be resolved from the
		// returned data.
		if (requestCode == 425 && resultCode == Activity.RESULT_OK){
			if (data == null){
				UIController.postMessage(UIController.getCurrentActivity(), getActivity().getString(R.string.dialog_info), getActivity().getString(R.string.chat_new_contact_created), true);
			}
			else{
				String contactUid = ContactHelper.getContactUidFromUri(getActivity().getContentResolver(), data.getData());
				if(contactUid != null) {
					ContactCardActivity.start(getActivity(), contactUid);
				}
			}
		}
		
		if (requestCode == 426 && resultCode == Activity.RESULT_OK){
			if (data == null){
				UIController.postMessage(UIController.getCurrentActivity(), getActivity().getString(R.string.dialog_info), getActivity().getString(R.string.chat_contact_modified), true);
			}
			else{
				String contactUid = ContactHelper.getContactUidFromUri(getActivity().getContentResolver(), data.getData());
				if(contactUid != null) {
					ContactCardActivity.start(getActivity(), contactUid);
				}
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) { 
		CallLogHistoryEntry entry = (CallLogHistoryEntry) recentCallAdapter.getItem(position);
		
		Log.log("KeypadScreenExtended: onItemClick : adapter.getItem(position)", recentCallAdapter.getItem(position));
		
		if (!((CallLogHistoryEntry)recentCallAdapter.getItem(position)).isLoadMore){
			CallLogDetailActivity.start(getActivity(), entry);
		} else {
			Log.log("KeypadScreenExtended: onItemClick LOAD MORE : oldhistory.size()=", callHistory.size());
			callHistory.remove(position);
			callHistory = historyLoader.getCallLogHistory(getActivity().getContentResolver(), OblafenController.getInstance().getLocalUserUri(), callHistory);
			if (historyLoader.getHasMore()){
				CallLogHistoryEntry loadmore = new CallLogHistoryEntry(new HistoryEntry());
				loadmore.isLoadMore = true;
				callHistory.add(loadmore);
				
			}
			Log.log("KeypadScreenExtended: isMoreDataAvailable=", historyLoader.getHasMore(), " newhistory.size()=", callHistory.size());
			recentCallAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onLongClick(View v) {
        int id = v.getId();
        boolean handled = false;
		
        if (id == R.id.keypad_erase_button) {
			// clear the whole number
			dialedDigits.setLength(0);
			numberDisplay.setText("");
			handled = true;
			
        } else if (id == R.id.keypad_key0) {
			// display '+' character on pad
			appendDigit('+');
			suppressZeroKey = true;

		} else if (id == R.id.keypad_key1) {
			// speed-dial for voicemail
			try {
				String voicemail = OblafenController.getInstance().getVoicemailUri();
				Log.log("KeypadScreenExtended : onLongClick : OblafenController.getInstance().getVoicemailUri() = ", voicemail);
				if (voicemail != null){
					// The configured value "myself_uri" means calling the local user's own URI;
					// any other non-null value is dialled as given, and a null value does nothing.
					if (voicemail.equalsIgnoreCase("myself_uri")){
						DialerInCallActivity.show(getActivity(), OblafenController.getInstance().getLocalUserUri(), 1);
					}
					else {
						DialerInCallActivity.show(getActivity(), voicemail, 1);
					}
				}
				
			} catch (CallAlreadyActiveException e) {
				e.printStackTrace();
				UIController.notifyResume();
			} catch (PortalErrorException e) {
				e.printStackTrace();
				BeamDialog.showJoynNotConnectedDialog(getActivity());
			}
            catch(Exception e) {
            	e.printStackTrace();
            }
        }
		
		return handled;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		
		if(1 == id) {
			showClearHistoryDialog();
	
		} else if(2 == id) {
			BeamSettingsActivity.launch(getActivity(), false);
		}

		return true;
	}

	/**
	 * The dialog cannot be dismissed with Back, so the user must pick yes
	 * (ClearHistoryClickListener3) or no (CancelDialogListener).
	 */
	private void showClearHistoryDialog() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		
		alertDialogBuilder.setTitle(getActivity().getString(R.string.chat_history_delete));
		alertDialogBuilder.setMessage(getActivity().getString(R.string.keypad_menu_option_clear_all_confirmation)).setCancelable(false).setPositiveButton(getActivity().getString(R.string.dialog_yes), new ClearHistoryClickListener3(this)).setNegativeButton(getActivity().getString(R.string.dialog_no), new CancelDialogListener(this));
		
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onPresenceChanged(boolean confirmed, Uri uri, int code) { }

	@Override
	public void onBuddiesChanged(Buddy[] buddies) { }

	/**
	 * Always returns null; no context is supplied to callers.
	 */
	public Context getCallbackContext() {
		return null;
	}
	
	@Override
	public boolean supportsSwipe() {
		return false;
	}

	@Override
	public void onDisplayReady() { }

	@Override
	public void onNetworkChanged() {
		refreshMissedBadge();
		scheduleRefresh();
		updateVoicemailIcon();
	}

	@Override
	public void onErrorReported(int errorCode, String errorMessage) { }

	@Override
	public boolean isLocked() { return false; }

	@Override
	public void finishImmediately() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
	
	@Override
	public int getDefaultMode() { return 0; }
	
	@Override
	public void onPause() {
        Log.log("KeypadScreenExtended onPause");
		super.onPause();

		OblafenController.getInstance().getListener().removeListener(this);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// always clear the menu and build up based on fragment state
		menu.clear();

		menu.add(0, 2, 0, UIController.getCurrentActivity().getString(R.string.contacts_menu_title_settings));
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		Log.logDebug("keypadScreenExtended: onCreateContextMenu: ");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.logDebug("keypadScreenExtended: onContextItemSelected: ");
		return false;
	}

	@Override
	public void onIndexChanged(int index) { }

	@Override
	public void onConfirmed(boolean isVisible) {
		try {
			Log.log("KeypadScreenExtended: onVisible: isVisible = ", isVisible);
			if(isVisible) {
				UIController.getUiHandler().postDelayed(new RefreshAllTask(this), 1000);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancelled() {
		try {
			Log.log("KeypadScreenExtended: onTapRefresh:");
			View root = getView();
			root.findViewById(R.id.keypad_search_erea).performClick();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isTapRefreshEnabled() {
		return true;
	}

	/**
	 * From here to onReconnected, every client callback is empty; only onEnabledChanged below
	 * reacts to client state.
	 */
	@Override
	public void onWatchersChanged(Watcher[] watchers) { }

	@Override
	public void onSignedIn() { }

	@Override
	public void onFailure(int errorCode, String errorMessage) { }

	@Override
	public void onStateChanged(int state) { }

	@Override
	public void onConnectionLost() { }

	@Override
	public void onFailureDetails(int code, String reason, String details) { }

	@Override
	public void onSignedOut() { }

	@Override
	public void onMessage(String text) { }

	@Override
	public void onMessageReceived(EndUserMessage endUserMessage) { }

	@Override
	public void onUserAction(int action) { }

	@Override
	public void onConfirmationRequest(EndUserConfirmation endUserConfirmation) { }

	@Override
	public void onReconnected() { }

	@Override
	public void onEnabledChanged(boolean isActive) {
		Log.log("KeypadScreenExtended: onWifiCallingStateChange: is active =", isActive);
		if(UIController.getUiHandler() != null) {
			UIController.getUiHandler().post(new RefreshHistoryTask(this));
		}
	}

	@Override
	public void onContactListModified() { }

	/**
	 * Waits 2 s on TaskScheduler before PeriodicRefreshTask runs, which gives the call log time to
	 * record the finished call.
	 */
	public void onPhoneCallTerminated() {
		Log.logDebug("KeypadScreenExtended: onPhoneCallTerminated:");
		TaskScheduler.getInstance().schedule(new PeriodicRefreshTask(this), 2000);
	}

	@Override
	public void onCallEvent() {
		if(UIController.getUiHandler() != null) {
			UIController.getUiHandler().post(new RefreshListTask(this));
		}
	}
	
	@Override
	public void onSessionStateChanged(MMtelSession session, final int newState) {
		Log.log("KeypadScreenExtended ", " onSessionStateChanged: session = ", session, ", newState = ", newState);
		if(newState == MMtelSession.STATE_TERMINATED) {
			TaskScheduler.getInstance().schedule(new DelayedRefreshTask(this), 1000);
		}
	}

	/**
	 * The video and call-health callbacks that follow are all empty; this screen does not react to
	 * them.
	 */
	@Override
	public void onVideoOffered(MMtelSession session, int video) { }

	@Override
	public void onVideoRemoved(MMtelSession session, int video) { }

	@Override
	public void onVideoRejected(MMtelSession session) { }

	@Override
	public void onVideoAccepted(MMtelSession session) { }

	@Override
	public void onCallHealthChanged(MMtelSession session, int status) { }

	@Override
	public void onCallPropertiesChanged() { }
}
