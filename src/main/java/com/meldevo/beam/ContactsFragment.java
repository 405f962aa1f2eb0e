/*
 * Shows the device contacts as a lettered list or, under filter 6, as expandable contact groups,
 * with a profile bar, a search box, a filter toggle and a discovery area. The active filter is an
 * integer saved in PortalPreferences under CONTACT_FILTER. toggleFilter, setFilter, setSearchMode
 * and resetFilterState change it and then ask triggerContactListReload for a reload, which posts a
 * RefreshBuddiesRunnable only when none is pending. reloadContactList takes lists from the BeamApp
 * callback cache or from ContactHelper, and loadAdapter then splits them into letter sections and
 * rebuilds the side index that scrollToSection reads. Presence, buddy, watcher, history and
 * contact-list events, registered in onStart, all lead into that same reload path, and search mode
 * runs a periodic timer until it is stopped.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.BeamUiCache;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.views.AutoResizeTextView;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.RepeatAnimationListener;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.android.views.CustomEditText;
import com.meldevo.portal.controllers.ActionCallback;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactComparator;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ItemRecord;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.StyledTextBuilder;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.config.AppSettings;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;

public class ContactsFragment extends ListFragment implements TextWatcher, View.OnClickListener, View.OnKeyListener, ExpandableListView.OnChildClickListener, TextView.OnEditorActionListener, ProgressCallback, BuddyListCallback, ActivityCallbacks, ActionCallback, HistoryListener {

	/**
	 * Container for the discovery layout; updateDiscoveryArea inflates into it only while a
	 * positive remaining count is shown, so having no children means the discovery content is
	 * hidden.
	 */
	private RelativeLayout discoveryArea;
	/**
	 * True between onResume and onPause.
	 */
	private boolean resumed;
	
	/**
	 * Adapter of main contact listview
	 */
	private ContactListAdapter contactAdapter;

	/**
	 * Adapter of group contact listview
	 */
	private ContactGroupAdapter groupAdapter;

	/**
	 * Selected contact a context menu.
	 */
	private int contextPosition = -1;
	/**
	 * Static, so every instance shares it; setupViews adds a presence or no-presence bar only
	 * while it is false.
	 */
	private static boolean firstRun = false;

	/**
	 * Keys are contact uids; updateDiscoveryCount counts how many of them belong to contacts in
	 * the cached filter-0 list.
	 */
	final HashMap selectedIds = new HashMap();
	final HashMap pendingIds = new HashMap();

	/**
	 * Search mode status.
	 */
	private boolean searchMode = false;
	
	/**
	 * Presence status mode
	 */
	int presenceMode = 0;

	/**
	 * Scroll state per filter mode: first visible position and top offset of the first child.
	 */
	int [][] scrollPositions = new int[10][2];

	final LinkedBlockingQueue taskQueue = new LinkedBlockingQueue(10);
	
	private boolean loadDone;
	private CustomEditText searchBox;
	private TextView discoveryCount;
	private ImageButton searchDeleteButton;
	/**
	 * Non-null while a reload is posted; triggerContactListReload ignores every request until this
	 * is set back to null, so bursts of events collapse into one reload.
	 */
	RefreshBuddiesRunnable reloadTask;
	/**
	 * Plays the same role for scheduleDelayedSearch: while it is non-null, further delayed tasks
	 * are not posted.
	 */
	ClearPendingRunnable searchTask;
	/**
	 * Read once in setupViews from isOblafenOptionsOff(); when true, filter 4 is loaded as filter
	 * 0, toggleFilter skips 4 and the discovery area does not switch filters.
	 */
	private boolean rcsEnabled;
	/**
	 * Flat-list scroll state written by saveListState and reapplied by restoreListState.
	 */
	private Parcelable listState;
	/**
	 * One runnable shared by every onIndexChanged call; each call overwrites its position before
	 * posting it, so a post still queued takes the newest position.
	 */
	private final SelectIndexRunnable scrollTask;
	
	/**
	 * Search timer; non-null only from startReloadTimer until stopReloadTimer, which makes a
	 * second start a no-op.
	 */
	private TaskScheduler reloadTimer;

	//Side Index
	private HashMap sectionIndexMap;
	/**
	 * One label per flat-list row, headers included, rebuilt on each loadAdapter call.
	 */
	private ArrayList sectionLabels;
	/**
	 * Section keys in display order, with "#" last; each key gets one side-index view.
	 */
	private ArrayList indexLabels;
	private int lastIndex;
	/**
	 * Side index height in pixels, read again on each scrollToSection call.
	 */
	private int sideIndexHeight;
	private LinearLayout sideIndex;
	private LinearLayout sideIndexScroller;
	private RelativeLayout alphaBar;
	/**
	 * Vertical touch position in the side index, in pixels, which scrollToSection turns into an
	 * index.
	 */
	protected float touchY;
	private long lastScrollTime;
	/**
	 * Period of the search timer in milliseconds.
	 */
	private static long throttleMs = 700;
	/**
	 * Number of side-index entries, used as the divisor in scrollToSection.
	 */
	private int indexCount;
	
	/**
	 * scrollTask is final, so it must be created here with a reference back to this fragment.
	 */
	public ContactsFragment () {
		scrollTask = new SelectIndexRunnable(this);
	}

	/**
	 * Gives the fragment an empty argument bundle through createWithArgs.
	 */
	public static ContactsFragment newInstance() {
		Bundle args = new Bundle();
		return createWithArgs(args);
	}

	private static ContactsFragment createWithArgs(Bundle args) {
		ContactsFragment calllogFragment = new ContactsFragment();
		calllogFragment.setArguments(args);
		return calllogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("ContactsView: onCreate view = " + this);
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setupViews wires the buttons, search box and top bar on the inflated view before the
		// adapters exist; its setSearchMode(false) call requests a reload that is only posted, so
		// it does not run before the adapters below.
		View view = inflater.inflate(R.layout.contacts_screen_extended, container, false);
		setupViews(view);
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		
		ArrayList contactList = new ArrayList(100);
		// Starts with no sections and an empty list; loadAdapter later replaces this adapter with
		// a sectioned one on each flat reload.
		contactAdapter = new ContactListAdapter(this, getActivity(), R.layout.contacts_row, null, null, contactList);

		ArrayList groupList = new ArrayList(10);
		groupAdapter = new ContactGroupAdapter(this, getActivity(), groupList);
		discoveryArea = (RelativeLayout) view.findViewById(R.id.contacts_cap_area);
		ListView lv = (ListView)view.findViewById(android.R.id.list);
		ExpandableListView elv = (ExpandableListView)view.findViewById(R.id.expandable_list);
		// Both lists are registered because onCreateContextMenu handles flat rows as well as group
		// headers and group children.
		registerForContextMenu(lv);
		registerForContextMenu(elv);
		hideEmptyView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shows, updates or removes the discovery content depending on whether remainingCount is
	 * positive; the text for the remaining count is rebuilt from a format string each time.
	 */
	private void updateDiscoveryArea(int remainingCount) {
		if (discoveryArea != null) {
			boolean isContactDiscoveryContentVisible = remainingCount > 0;
			int childCount = discoveryArea.getChildCount();
			if(isContactDiscoveryContentVisible) {
				// First positive count with an empty container: inflate the layout into it once,
				// fill both texts, start the repeating glow and make the whole area clickable,
				// which onClick turns into a filter switch.
				if (childCount < 1) {
		        	LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    		View cap_area_view = inflater.inflate(R.layout.contact_discovery_layout, discoveryArea, true);
		        	ImageView glow = (ImageView) cap_area_view.findViewById(R.id.contact_search_cap_animation_glow);
		        	this.discoveryCount = (TextView) cap_area_view.findViewById(R.id.contacts_search_cap_count);
		        	//Setting description texts
		        	TextView dec = (TextView) cap_area_view.findViewById(R.id.contact_discovery_dec_text);
		        	TextView dec_remaining = (TextView) cap_area_view.findViewById(R.id.contact_discovery_dec_text_remaining);
		        	dec.setText(getActivity().getString(R.string.contacts_search_cap_desc, getActivity().getString(R.string.app_name)));
		        	// The remaining-count text is kept as a char array, so later updates can
		        	// overwrite these characters without another setText call.
		        	discoveryChars = getActivity().getString(R.string.contacts_search_cap_desc_remaining, String.valueOf(remainingCount)).toCharArray();
		        	dec_remaining.setText(discoveryChars, 0, discoveryChars.length);
		        	
		        	Animation animation =  AnimationUtils.loadAnimation(UIController.getCurrentActivity(), R.anim.active_call_glow);
		        	animation.setAnimationListener(new RepeatAnimationListener(glow));
		        	glow.startAnimation(animation);
		        	updateDiscoveryCount();
		        	discoveryArea.setOnClickListener(this);
	        	}else{
	        		TextView dec_remaining = (TextView) discoveryArea.findViewById(R.id.contact_discovery_dec_text_remaining);
	        		if(dec_remaining!= null){
	        			if(dec_remaining.getText().toString() == null){
	        				
	        			}
	        			String newText = getActivity().getString(R.string.contacts_search_cap_desc_remaining, String.valueOf(remainingCount));
	        			Log.logDebug("ContactsScreen: showSearchArea: newText=", newText);
	        			
	        			char[] newChars = newText.toCharArray();
	        			// A text longer than the buffer cannot be copied into it, so it is set
	        			// normally and becomes the new buffer.
	        			if (discoveryChars == null || newChars.length > discoveryChars.length) {
	        				dec_remaining.setText(newText);	
	        				discoveryChars = newChars;
	        			}else{
	        				try {
	        					int newLength = newChars.length;
		        				int i = 0;
	
								// Same length or shorter: copy the new characters over the buffer
								// and pad the rest with spaces, keeping the length fixed; for
								// example, a 20-character buffer and an 18-character text end with
								// two spaces. If the copy throws, the text is set normally
								// instead.
								for (i = 0; i < newLength; i++) {
									discoveryChars[i] = newChars[i];
		        				}
								
								for (; i < discoveryChars.length; i++) {
									discoveryChars[i] = ' ';
								}
							} catch (Exception e) {
								Log.log("ContactsScreen: showSearchArea: exception: ", e);
								dec_remaining.setText(newText);	
							}
	        			}
	        				
	        			// The TextView is not told that the array changed, so invalidate forces it
	        			// to redraw.
	        			dec_remaining.invalidate();
					}
				}
			}else{
	        	// Zero or negative count: drop both references, stop the glow and empty the
	        	// container, so the next positive count inflates the layout again.
	        	discoveryCount = null;
	        	discoveryChars = null;
	        	if (childCount > 0) {
		    		ImageView glow = (ImageView) discoveryArea.findViewById(R.id.contact_search_cap_animation_glow);
		    		glow.clearAnimation();
		    		glow.setAnimation(null);
		    		discoveryArea.removeAllViews();
		    		discoveryArea.setOnClickListener(null);
				}
	        }
		}
	}
	
	/**
	 * Writes the count only when the discovery content exists and its count view is set.
	 */
	private void updateDiscoveryCount() {
        if (discoveryArea.getChildCount() > 0 && discoveryCount != null) {
        	int result = 0;
        		
        	if (selectedIds != null) {
        		// Index 0 of the callback cache is the filter-0 list, as stored by getContactList.
        		List cachedList = BeamApp.getInstance().getCallbacks().get(0);
	        	// With no cached list the raw id count is shown; otherwise only ids whose uid is
	        	// among the cached contacts count. For example, 5 selected ids of which 3 match
	        	// cached contacts show 3, and an empty map shows 0.
	        	if (cachedList == null) {
	        		result = selectedIds.size();
				}else if(selectedIds.size() > 0) {
					long time = System.currentTimeMillis();
					for (Iterator iterator = cachedList.iterator(); iterator.hasNext();) {
						Contact contact = (Contact) iterator.next();
						if (selectedIds.containsKey(contact.uid)) {
							result++;
						}
					}
					Log.logDebug("ContactsScreen: updateDiscoveryCapCount: filter PERF ", (System.currentTimeMillis() - time));
				}else{
					result = selectedIds.size();
				}
	        	
			}
        	discoveryCount.setText(String.valueOf(result));
        }
	}

	/**
	 * Looks up the views, attaches listeners and adds the presence bar; each listener here leads
	 * back to onClick, onEditorAction or the text watcher methods.
	 */
	private void setupViews(View view) {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.log("ContactsActivity: onCreate xDpi="+metrics.xdpi+" yDpi="+metrics.ydpi +"density="+metrics.densityDpi);

		view.findViewById(R.id.contacts_search_btn).setOnClickListener(this);
		
		searchDeleteButton = (ImageButton)view.findViewById(R.id.contacts_search_delete_btn);
		searchDeleteButton.setOnClickListener(this);

		view.findViewById(R.id.contacts_add_btn).setOnClickListener(this);

		searchBox = (CustomEditText)view.findViewById(R.id.contacts_search_txtbox);
		searchBox.setOnEditorActionListener(this);
		searchBox.addTextChangedListener(this);

		boolean showPresenceBar = BeamApp.getConfig().presenceBarEnabled;
		boolean isVncSpecific = BeamApp.getConfig().vncSpecific;
		boolean isHyperSpecific = BeamApp.getConfig().temporaryPresenceEnabled;
		boolean showNoPresenceBar = BeamApp.getConfig().noPresenceBarEnabled;

		//Presence bar
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout topBarArea = (RelativeLayout)view.findViewById(R.id.contacts_topbar_area);
		
		// Only one bar is added, and the presence bar wins when both are enabled. presenceMode
		// records which was added (1 presence, 2 no presence); when neither is added it stays 0
		// and refreshMyProfile skips both branches.
		if(showPresenceBar && firstRun == false){
			//show presence bar
			View barView = inflater.inflate(R.layout.contacts_topbar_presence, null);
			TimeFormatter.applyRowTextStyles(getActivity(), barView);			
			topBarArea.addView(barView);
			
			this.presenceMode = 1;
		}else if(showNoPresenceBar && firstRun == false){
			//no presence bar
			View barView = inflater.inflate(R.layout.contacts_topbar_no_presence, null);
			topBarArea.addView(barView);
			
			this.presenceMode = 2;
		}
		
		 // Starts outside search mode; through exitSearchMode this also clears the box and
		 // requests an immediate reload.
		 setSearchMode(false, view);
		

		ListView lv = (ListView)view.findViewById(android.R.id.list);
		lv.setSelector(R.drawable.transparent);
		lv.setDrawSelectorOnTop(true);
		ExpandableListView elv = (ExpandableListView)view.findViewById(R.id.expandable_list);
		elv.setOnChildClickListener(this);
		elv.setSelector(R.drawable.transparent);
		elv.setDrawSelectorOnTop(true);
		elv.setGroupIndicator(null);
		// setOnClickListener below makes the view clickable again, so clicks on the filter button
		// still reach onClick.
		view.findViewById(R.id.contacts_toggle_filter_btn).setClickable(false);
		rcsEnabled = OblafenController.getInstance().isOblafenOptionsOff();
		view.findViewById(R.id.contacts_toggle_filter_btn).setVisibility(View.VISIBLE);
		view.findViewById(R.id.contacts_toggle_filter_btn).setOnClickListener(this);
		
		sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
		sideIndexScroller = (LinearLayout) view.findViewById(R.id.sideIndexScroller);
		// The scroller highlight and the alphabet bar start hidden; scrollToSection and
		// loadAdapter show them.
		sideIndexScroller.setVisibility(View.GONE);
    	alphaBar = (RelativeLayout)view.findViewById(R.id.alphabar);
    	alphaBar.setVisibility(View.GONE);
	}
	

	/**
	 * true enters search mode; false leaves it through exitSearchMode, which also stops the timer.
	 */
	private void setSearchMode(boolean searchMode, View view) {
		if (searchMode) {
			//leave the groups filter when in search mode
			int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
			
			// Search results appear in the flat list, so the groups filter (6) is replaced by 0
			// through setFilter before the box is shown.
			if (currentFilterState == 6) {
				this.setFilter(0);
			}
			searchDeleteButton.setVisibility(View.VISIBLE);
			
			searchBox.setVisibility(View.VISIBLE);
			
			searchBox.requestFocus();
			searchBox.showKeyboard();
			view.findViewById(R.id.contacts_search_btn).setVisibility(View.GONE);
			view.findViewById(R.id.contacts_add_btn).setVisibility(View.GONE);

			view.findViewById(R.id.contacts_toggle_filter_btn).setVisibility(View.GONE);
			this.searchMode = true;
			// startReloadTimer does nothing if a timer is already running.
			startReloadTimer();
		} else {
			exitSearchMode(view, true);
		}
	}

	/**
	 * stopTimer is false when called from onPause, which stops the timer itself right after, and
	 * from onListItemClick.
	 */
	private void exitSearchMode(View view, boolean stopTimer) {
		searchBox.setVisibility(View.GONE);		
		searchBox.hideKeyboard();

		searchDeleteButton.setVisibility(View.GONE);
		view.findViewById(R.id.contacts_search_btn).setVisibility(View.VISIBLE);
		((ImageButton)view.findViewById(R.id.contacts_search_btn)).setImageResource(R.drawable.contacts_icon_search_selector);
		view.findViewById(R.id.contacts_add_btn).setVisibility(View.VISIBLE);
		view.findViewById(R.id.contacts_toggle_filter_btn).setVisibility(View.VISIBLE);
		searchMode = false;
		// A non-empty box fires afterTextChanged, which queues a search for ""; onContactsLoaded
		// drops its results now that search mode is off, so the whole list is reloaded here.
		clearSearchText();
		triggerContactListReload(true);
		if (stopTimer) {
			stopReloadTimer();
		}
	}
	
	
	/**
	 * Sets the filter button label from the stored filter: 4 RCS text with the network name, 1
	 * favorites, 5 recent, 6 groups, 7 cool voice, 8 business, and any other value all contacts.
	 * Nothing happens before the view exists.
	 */
	private void refreshFilterButton() {
		View view = getView();
		if (view != null) {
			TextView filterBtnTxt = (TextView)view.findViewById(R.id.contacts_toggle_filter_txtview);
			
			// Both empty-state views are hidden here; showEmptyText shows the right one again when
			// a list comes back empty.
			view.findViewById(R.id.fav_empty_area).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.regular_empty_text).setVisibility(View.INVISIBLE);
			
			String networkName = TimeFormatter.getNetworkName(UIController.getAppContext());
			String rcsTxt = getActivity().getString(R.string.contacts_filter_rcs_text);
			
			int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
			Log.log("ContactsActivity: refreshFilterButton: currentFilterState =" + currentFilterState);
			if (currentFilterState == 4) {
				filterBtnTxt.setText(String.format(rcsTxt, networkName));
			}else if (currentFilterState == 1) {
				filterBtnTxt.setText(getActivity().getString(R.string.contacts_filter_favorites_text));
			} else if(currentFilterState == 5){
				filterBtnTxt.setText(getActivity().getString(R.string.contacts_filter_recent_text));
			} else if(currentFilterState == 6){
				Log.log("ContactsActivity: refreshFilterButton: currentFilterState FILTER_GROUPS is 6");
				filterBtnTxt.setText(getActivity().getString(R.string.contacts_filter_group_text));
			} else if (currentFilterState == 7){
				filterBtnTxt.setText(getActivity().getString(R.string.contacts_filter_cool_voice_text));
			}else if (currentFilterState == 8){
				filterBtnTxt.setText(getActivity().getString(R.string.contacts_filter_business));
			}else{
				filterBtnTxt.setText(getActivity().getString(R.string.contacts_filter_all_text));
			}
			
			
		}
	}

	
	/**
	 * Setup top bar.
	 */
	void refreshMyProfile(boolean avatarUpdate) {
		// Fills the top bar chosen in setupViews: mode 1 with avatar, name, presence and buttons,
		// mode 2 with the local user's name only, and mode 0 with nothing but the timing log.
		long time = System.currentTimeMillis();
		Buddy buddy = OblafenController.getInstance().getMyself();
		boolean enableTemporaryPresence = BeamApp.getConfig().temporaryPresenceEnabled;

		if (presenceMode == 1){
			if (buddy !=  null) {
				//Update avatar for main buddy
				ImageView iv = (ImageView)getView().findViewById(R.id.my_profile_contact).findViewById(R.id.contact_row_avatar);
				// Looks in the avatar cache first; an exception from the lookup is printed and
				// treated as a miss.
				AvatarWrapper wrapper = null;
				try {
					wrapper = BeamApp.getAvatarCache().getAvatar(buddy.getUID());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Cache miss: build a wrapper for the own uid; with no bitmap it gets the default
				// avatar resource and state 5, then goes into the cache for later calls.
				if (wrapper == null) {
					try {
						wrapper = new AvatarWrapper();
						wrapper.uid = buddy.getUID();
						wrapper.bitmap = UIController.getBuddyAvatar(buddy, 1);
						if (wrapper.bitmap == null) {
							wrapper.resourceId = UIController.getDefaultAvatarId(1); 
							wrapper.state = 5;
						}
						BeamApp.getAvatarCache().putAvatar(wrapper);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// avatarUpdate fetches a new bitmap even for a cached wrapper, and a wrapper still
				// lacking a bitmap is tried once more below.
				if (avatarUpdate) {
					wrapper.bitmap = UIController.getBuddyAvatar(buddy, 1);
				}
				
				if (wrapper.bitmap == null) {
					wrapper.bitmap = UIController.getBuddyAvatar(buddy, 1);
				}
				
				// Still no bitmap: show the resource id held in the wrapper.
				if (wrapper.bitmap == null) {
					iv.setImageResource(wrapper.resourceId);
				}else{
					iv.setImageBitmap(wrapper.bitmap);
				}

				TimeFormatter.refreshContactRow(null, getView().findViewById(R.id.my_profile_contact), buddy, null, false);
			}

			TextView top_stub_display_name = (TextView)getView().findViewById(R.id.contact_row_name);
			boolean hasMultiUri = CustomerVariations.isMultiIdentity(BeamApp.getConfig());
			// With multiple identities the name shows the second local uri formatted with the
			// display name when that uri exists, otherwise the display name alone.
			if (hasMultiUri) {
				String secondUri = TimeFormatter.getSecondLocalUserUri();
				String displayName = TimeFormatter.getDisplayName(getActivity());
				if (secondUri == null) {
					top_stub_display_name.setText(displayName);
				}else{
					top_stub_display_name.setText(StyleHelper.formatDisplayNumber(secondUri, displayName));
				}
			}else{
				top_stub_display_name.setText(TimeFormatter.getDisplayName(getActivity()));
			}

			getView().findViewById(R.id.my_profile_area).setVisibility(View.VISIBLE);
			// With temporary presence the row's own presence views are hidden and the two presence
			// icons are filled from the own buddy; otherwise the location button, its separator
			// and the presence icon are hidden.
			if (enableTemporaryPresence) {
				TimeFormatter.setPresenceVisibility((Activity) null, getView().findViewById(R.id.my_profile_contact), View.GONE);
				TimeFormatter.refreshPresenceState((ImageView)getView().findViewById(R.id.contact_row_presence_state), (ImageView)getView().findViewById(R.id.contact_row_presence_hyper), buddy);
			}else{
				getView().findViewById(R.id.my_profile_location).setVisibility(View.GONE);
				getView().findViewById(R.id.my_profile_location_sep).setVisibility(View.GONE);
				getView().findViewById(R.id.contact_row_presence_state).setVisibility(View.GONE);
			}

			getView().findViewById(R.id.my_profile_contact).setOnClickListener(this);
			getView().findViewById(R.id.my_profile_contact).setClickable(true);
			getView().findViewById(R.id.my_profile_location).setOnClickListener(this);
			getView().findViewById(R.id.bt_more).setOnClickListener(this);
			
			// Pending presence invitations replace the location button with a message button that
			// shows their count; with none, the message button and its separator go and location
			// comes back.
			int invitationCount = ContactHelper.getPresenceInvitationCount();
			if(invitationCount > 0){
				getView().findViewById(R.id.profile_message_button_area).setOnClickListener(this);
				getView().findViewById(R.id.profile_message_button_area).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.my_profile_location).setVisibility(View.GONE);
				getView().findViewById(R.id.my_profile_location_sep).setVisibility(View.GONE);
				
				TextView profileMessageCount = (TextView)getView().findViewById(R.id.profile_message_count);
				profileMessageCount.setText(String.valueOf(invitationCount));
			}else{
				getView().findViewById(R.id.profile_message_button_area).setVisibility(View.GONE);
				getView().findViewById(R.id.my_profile_message_button_sep).setVisibility(View.GONE);
				getView().findViewById(R.id.my_profile_location).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.my_profile_location_sep).setVisibility(View.VISIBLE);
			}
			
		}else if(presenceMode == 2){
			// Mode 2 shows the local user's name, or the unknown-contact string when no name can
			// be resolved.
			String localUserName =  StyleHelper.resolveBuddyName(buddy, null, getString(R.string.contact_unknown));
			TextView start = (TextView)getView().findViewById(R.id.no_presence_name);
			start.setText(localUserName);

			getView().findViewById(R.id.my_profile_contact_btn).setOnClickListener(this);
		}
		Log.log("ContactsActivity: refreshMyProfile: PERF1=", (System.currentTimeMillis() - time));
	}

	@Override
	public void onStart() {
		Log.log("ContactsActivity: onStart");
		super.onStart();

		// Runs only while loadDone is false: registers for listener callbacks, resets the stored
		// filter and requests a reload delayed by 1000 ms.
		if (loadDone == false) {
			OblafenController.getInstance().getListener().addListener(this);
			resetFilterState();
			triggerContactListReload(false);
			//Check if client is ready
			if (BeamApp.isServiceReady()) {
				// With isReady false this only refreshes the profile bar and flagUnknown.
				refreshAll(false);
				
			}
		}
	}
	
	/**
	 * Called on start to drop filters that should not be reopened, then relabels the filter
	 * button.
	 */
	private void resetFilterState() {
		//Reset the RCS filter when the cap filter is disabled
		if (BeamApp.getConfig().capFilterDisabled) {
			int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
			if (currentFilterState == 4) {
				PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(0));
				PortalPreferences.getInstance().savePreferences();
			}
		}
		
		// Filter 5 is never kept across starts: it is reset to 0 and saved each time.
		if(PortalPreferences.getInstance().getInt("CONTACT_FILTER") == 5 ) {
			PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(0));
			PortalPreferences.getInstance().savePreferences();
		}
		refreshFilterButton();
	}

	/**
	 * isReady is true only from onNetworkChanged.
	 */
	void refreshAll(boolean isReady) {
		refreshMyProfile(false);
		if (isReady) {
			int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
			// When the service becomes ready only filter 4 gets a reload; the other filters do
			// not.
			if (currentFilterState == 4) {
				triggerContactListReload(false);
			}
		}	
		flagUnknown = OblafenController.isRcs4PresenceMode();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.log("ContactsActivity: onResume");
		TimeFormatter.refreshBackToCallBar(getActivity(), getView(), this);
		long time = System.currentTimeMillis();
		if (BeamApp.isServiceReady()) {
			// Polling is posted 700 ms after resume and only when the service is ready.
			UIController.getUiHandler().postDelayed(new ContactsPollingTask(this), 700);
		}
		// onPause normally leaves search mode; if it is still on, the current query runs again and
		// the timer restarts.
		if (searchMode) {
			searchContacts(searchBox.getText().toString().trim());
			startReloadTimer();
		}
		
		resumed = true;
		int currentStateValue;
		
		// Turns the show-contacts preferences into a state: 1 for all contacts, otherwise 2. When
		// it differs from the stored state, for example stored 2 and now 1, the new state is
		// saved, every cached list is cleared and the list is reloaded to match.
		if (PreferencesController.isShowAllContacts(getContext())) {
			currentStateValue = 1;
		}else if(PreferencesController.isShowAllContactsWithNumber(getContext())) {
			currentStateValue = 2;
		}else{
			currentStateValue = 2;
		}

		Log.logDebug("ContactsScreen: onResume: stateValue=", currentStateValue, ", isCurrentStateShowAllContacts = ", PreferencesController.getCurrentStateShowAllContacts(getContext()));
		if (PreferencesController.getCurrentStateShowAllContacts(getContext()) != currentStateValue) {
			PreferencesController.setPreference(getContext(), "USER_PREF_SHOW_CONTACTS_CURRENT_STATE", currentStateValue);
			BeamApp.getInstance().getCallbacks().clear();
			reloadContactList(true);
		}
		Log.logDebug("ContactsScreen: onResume: PERF1=", System.currentTimeMillis() - time);
	}

	@Override
	public void onPause() {
		Log.log("ContactsActivity: onPause");
		super.onPause();
		resumed = false;
		//Save scroll location
		int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
		// Scroll position is kept per filter value as the first visible row and the top of the
		// first child (0 when the list has no children); filters 0 to 8 fit the 10 rows of
		// scrollPositions.
		scrollPositions[currentFilterState][0] = ((ListView)getView().findViewById(android.R.id.list)).getFirstVisiblePosition();
		View v = ((ListView)getView().findViewById(android.R.id.list)).getChildAt(0);
		scrollPositions[currentFilterState][1] = (v == null) ? 0 : v.getTop();

		// The list state is saved only while loadDone is false.
		if (loadDone == false) {
			saveListState();
		}

		// Leaves search mode without stopping the timer, since stopReloadTimer is called right
		// after either way.
		if (searchMode) {
			exitSearchMode(getView(), false);
		}
		stopReloadTimer();
	}

	@Override
	public void onStop() {
		Log.log("ContactsActivity: onStop");
		super.onStop();
		if (OblafenController.useStubClient == false) {
			OblafenController.getInstance().getListener().removeListener(this);
		}
	}



	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Clearing first avoids duplicate items, because addMenuItems also runs from
		// onCreateOptionsMenu.
		menu.clear();
		addMenuItems(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater mi) {
		addMenuItems(menu);
	}

	private void addMenuItems(Menu menu) {
		// Item ids are 4 add contact, 1 about and 2 settings; onOptionsItemSelected branches on
		// these ids.
		menu.add(Menu.NONE, 4, Menu.NONE, UIController.getCurrentActivity().getString(R.string.contacts_menu_title_add_contact));
		menu.add(Menu.NONE, 1, Menu.NONE,  UIController.getCurrentActivity().getString(R.string.about_title));
		menu.add(Menu.NONE, 2, Menu.NONE,  UIController.getCurrentActivity().getString(R.string.contacts_menu_title_settings));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Menu.FIRST equals 1, the about item; enterprise variants open line management instead of
		// the about screen.
		if (Menu.FIRST == itemId) {
			AppSettings appSettings = BeamApp.getConfig();
			FragmentActivity activity = getActivity();
			if (CustomerVariations.isEnterpriseVariant(appSettings)) {
				PhoneLinesManagementActivity.start((Context) activity);
			}else{
				AboutActivity.start(activity);
			}
		}else if(2 == itemId){
			BeamSettingsActivity.launch(getActivity(), false);
		}else if(4 == itemId){
			// Started through the current activity, so the 102 result goes to that activity;
			// addContact starts the same intent from the fragment instead.
			Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			intent.putExtra("finishActivityOnSaveCompleted", true);
			UIController.getCurrentActivity().startActivityForResult(intent, 102);
		}

		// Every item is reported as handled, including ids not matched above.
		return true;
	}	

	@Override
	public void onPresenceChanged(boolean isMyself, Uri uri, int serviceCaps) {
		Log.log("ContactsScreen: onServiceCapsUpdated: isMyself = ", isMyself, " uri = ", uri);
		// A reload is requested only when the uri's stored capabilities differ from the reported
		// ones, and it is delayed by 1000 ms.
		if (uri.serviceCaps != serviceCaps) {
			triggerContactListReload(false);
		}
		
		if (isMyself) {
			// Own presence changes refresh the top bar through a task posted to the UI handler
			// instead of running inline.
			Runnable task = new SelfPresenceUpdateTask(this);
			UIController.getUiHandler().post(task);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.logDebug("ContactsScreen: onCreateContextMenu: ");
		Contact selected = null;
		// Flat-list rows store their position in contextPosition, because onContextItemSelected
		// reads that field instead of the menu info.
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			if (v == (ListView)getView().findViewById(android.R.id.list)) {
				AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
				selected = (Contact)contactAdapter.getItem(adapterInfo.position);
				contextPosition = adapterInfo.position;
			}
		}else if(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo){
			ExpandableListView.ExpandableListContextMenuInfo lcmi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			final int type = ExpandableListView.getPackedPositionType(lcmi.packedPosition);

			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				int groupPos = ExpandableListView.getPackedPositionGroup(lcmi.packedPosition);
				int childPos = ExpandableListView.getPackedPositionChild(lcmi.packedPosition);

				selected = (Contact)groupAdapter.getChild(groupPos, childPos);
			}else if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
				// A group header gets a one-item menu, id 0, titled with the group's label, which
				// onContextItemSelected treats as group removal.
				int groupPos = ExpandableListView.getPackedPositionGroup(lcmi.packedPosition);
				ItemRecord rec = (ItemRecord)groupAdapter.getGroup(groupPos);
				menu.setHeaderTitle(rec.label);
				menu.add(0, 0, 0, UIController.getCurrentActivity().getString(R.string.contacts_menu_item5));
				return;
			}
		}

		
		if (selected !=  null) {
			String favouriteOperation = null;
			// The favorite and block items switch their wording by the contact's current starred
			// and blocked states.
			if (ContactHelper.isContactStarred(UIController.getCurrentActivity().getContentResolver(), selected)) {
				favouriteOperation = UIController.getCurrentActivity().getString(R.string.contacts_menu_item4_remove);
			}else{
				favouriteOperation = UIController.getCurrentActivity().getString(R.string.contacts_menu_item4_add);
			}
			String blockUnblockOperation = null;
			
			if(ContactHelper.isContactBlocked(getActivity(), selected)){
				blockUnblockOperation = UIController.getCurrentActivity().getString(R.string.contacts_menu_item_unblock);
			}else{
				blockUnblockOperation = UIController.getCurrentActivity().getString(R.string.contacts_menu_item_block);
			}
			

			String items[] = null;
			
			// The block item is added only when isBbFlagOff() is true. Item ids equal array
			// positions: 0 open card, 1 edit, 2 delete, 3 favorite, 4 block.
			if(TimeFormatter.isBbFlagOff()){
				items = new String[]{UIController.getCurrentActivity().getString(R.string.contacts_menu_item1), UIController.getCurrentActivity().getString(R.string.contacts_menu_item2), UIController.getCurrentActivity().getString(R.string.contacts_menu_item3), favouriteOperation , blockUnblockOperation};
			}else{
				items = new String[]{UIController.getCurrentActivity().getString(R.string.contacts_menu_item1), UIController.getCurrentActivity().getString(R.string.contacts_menu_item2), UIController.getCurrentActivity().getString(R.string.contacts_menu_item3), favouriteOperation};
			}

			if (selected !=  null) {
				menu.setHeaderTitle(selected.displayName);
			}			

			for (int i = 0; i < items.length; i++) {
				menu.add(0, i, i, items[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Contact selected = null;
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		int itemId = item.getItemId();
		
		Log.logDebug("ContactsScreen: onContextItemSelected: ");
		// Flat-list selections come from contextPosition, group children from the packed position.
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			if (contactAdapter !=  null) {
				selected = (Contact)contactAdapter.getItem(contextPosition);
			}	
		}else if(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo){
			ExpandableListView.ExpandableListContextMenuInfo lcmi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			final int type = ExpandableListView.getPackedPositionType(lcmi.packedPosition);
			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				int groupPos = ExpandableListView.getPackedPositionGroup(lcmi.packedPosition);
				int childPos = ExpandableListView.getPackedPositionChild(lcmi.packedPosition);
				if (groupAdapter !=  null) {
					selected = (Contact)groupAdapter.getChild(groupPos, childPos);
				}
			}else if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
				int groupPos = ExpandableListView.getPackedPositionGroup(lcmi.packedPosition);
				ItemRecord rec = null;
				// Id 0 on a group header schedules a ContactRemoveTask for that group after 100
				// ms; a header never reaches the contact actions below.
				if (itemId == 0) {
					rec = (ItemRecord)groupAdapter.getGroup(groupPos);
					TaskScheduler.getShared().schedule(new ContactRemoveTask(this, rec), 100);
				}
			
				return true;
			}
		}

		// Id 0 opens the card: a group child by uid, a flat row through onListItemClick with the
		// stored position, which also leaves search mode.
		if (itemId == 0) {
			if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
				if (selected != null) {
					ContactCardActivity.start(getActivity(), selected.uid);
				}
			}else{
				onListItemClick(null, null, contextPosition, 0);
			}
		}else if(itemId == 1){
			if (selected !=  null) {
				// Opens the system editor on the contact's id; result code 101 is handled in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(selected.contactId)));
				intent.putExtra("finishActivityOnSaveCompleted", true);
		        startActivityForResult(intent, 101);
			}
		}else if (itemId == 2) {
			confirmDeleteContact(selected);
		}else if (itemId == 3) {
			// The reload requested right after the star flip runs immediately.
			toggleFavorite(selected);
			reloadContactList(true);
		}else if (itemId == 4) {
			toggleBlockContact(selected);
		}

		return true;
	}

	/**
	 * Checks the blocked state, flips it, then requests an immediate reload so the menu labels and
	 * list follow the new state.
	 */
	private void toggleBlockContact(Contact selected) {
		Log.log("ContactScreen blockUnblockContact isContactBlocked:" + ContactHelper.isContactBlocked(getActivity(), selected));
		if(ContactHelper.isContactBlocked(getActivity(), selected)){
			Log.log("ContactScreen blockUnblockContact contact has been unblocked.");
			ContactHelper.unblockContact(getActivity(), selected);
		}else{
			ContactHelper.blockContact(getActivity(), selected);
			Log.log("ContactScreen blockUnblockContact contact has been blocked.");
		}
		triggerContactListReload(true);
	}

	/**
	 * Flips the starred flag and posts a message saying whether the contact was added to or
	 * removed from favorites; does nothing without an activity.
	 */
	private void toggleFavorite(Contact contact) {
		if (getActivity() !=  null) {
			boolean isStarred = !ContactHelper.isContactStarred(getActivity().getContentResolver(),contact);
			ContactHelper.setContactStarred(getActivity().getContentResolver(), contact,isStarred);

			String msg = isStarred ? UIController.getCurrentActivity().getString(R.string.contact_card_favorite_added) : UIController.getCurrentActivity().getString(R.string.contact_card_favorite_removed);
			UIController.postPendingTask(msg, true, true);
		}
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through its two buttons; the confirm
	 * listener receives the contact.
	 */
	private void confirmDeleteContact(final Contact selected) {
		AlertDialog.Builder builder = new AlertDialog.Builder(UIController.getCurrentActivity());
		builder.setTitle(UIController.getCurrentActivity().getString(R.string.contacts_delete_title));
		builder.setMessage(String.format(UIController.getCurrentActivity().getString(R.string.contacts_delete_desc), selected.displayName));
		builder.setCancelable(false);
		builder.setPositiveButton(UIController.getCurrentActivity().getString(R.string.contacts_delete), new DialogConfirmListener(this, selected));
		builder.setNegativeButton(UIController.getCurrentActivity().getString(R.string.dialog_cancel), new DialogDismissListener(this));
		builder.create().show();
	}

	/**
	 * Deletes the raw contact, then clears every cached list, because the deleted contact may be
	 * in any filter's list.
	 */
	void deleteContact(Contact contact) {
		try {
			ContactHelper.deleteRawContact(getActivity().getContentResolver(), contact);
			BeamApp.getInstance().getCallbacks().clear();
			reloadContactList(false);
		} catch (Exception e) {
			e.printStackTrace();
			UIController.showMessage(getActivity().getString(R.string.dialog_error), UIController.getCurrentActivity().getString(R.string.contacts_delete_failed));
		}
	}

	/**
	 * Enables or disables the list and the top bar controls.
	 */
	final void enableAllLayout(boolean enabled) {
		// Touches only views that exist, so a missing id is skipped.
		View view = getView();
		if (view == null) {
			return;
		}
		int[] ids = { android.R.id.list, R.id.contacts_search_txtbox, R.id.contacts_search_btn,
				R.id.contacts_toggle_filter_btn, R.id.contacts_add_btn };
		for (int id : ids) {
			View v = view.findViewById(id);
			if (v != null) {
				v.setEnabled(enabled);
			}
		}
	}

	/**
	 * While the contacts' presence is being polled (1) the list stays disabled; once polling is
	 * over (0) it is enabled again.
	 */
	final void updatePollingState(int polling) {
		// Any value other than 0 disables the layout.
		enableAllLayout(polling == 0);
	}

	/**
	 * Restore the saved position of the contact list.
	 */
	final void restoreListState() {
		// Any failure while restoring is printed and the position stays as it is.
		try {
			if (listState != null) {
				((ListView)getView().findViewById(android.R.id.list)).onRestoreInstanceState(listState);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void saveListState() {
		listState = ((ListView)getView().findViewById(android.R.id.list)).onSaveInstanceState();
	}

	/**
	 * Get text to display as listview empty text. This depends on current filter state.
	 */
	private String getEmptyText() {
		// Filter 4 without rcsEnabled gets the network-specific text; every other filter gets the
		// same contacts_empty string.
		String emptyText;
        int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
        if (4 == currentFilterState && rcsEnabled == false) {
        	String networkName = TimeFormatter.getNetworkName(getActivity());
        	emptyText = String.format(getActivity().getString(R.string.contacts_empty_rcs), networkName);
		}else if (1 == currentFilterState) {
	        	emptyText = getActivity().getString(R.string.contacts_empty);
		}else if (5 == currentFilterState) {
			emptyText = getActivity().getString(R.string.contacts_empty);
		}else {
			emptyText = getActivity().getString(R.string.contacts_empty);
		}
		return emptyText;
	}

	
	
	/**
	 * Get list of contacts to display as part of list view.
	 */
	private ArrayList getContactList() {
		//Get contacts. Prefer cached results if available.
		int currentFilterState;
		// Hides the empty view before loading; it is shown again below only if the list is empty.
		long start = System.currentTimeMillis();
		//View : Init		
		getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
		
		//Get list : from cache if available
		currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
		BeamUiCache beamCallbacks = BeamApp.getInstance().getCallbacks();
		
		// With rcsEnabled, filter 4 is served as filter 0, including its cache slot.
		if (4 == currentFilterState && rcsEnabled) {
			currentFilterState = 0;
		}
		ArrayList contactsList = beamCallbacks.get(currentFilterState);
		//Never use the cache for the RCS filter
		if (currentFilterState == 4) {
			contactsList = null;
		}
		
		Log.logDebug("ContactsScreen: getContactList: use cached list: ", contactsList != null, " currentFilterState=", currentFilterState);

		// Cache miss: the filter picks the query, with 8 loading the group titled "Business" and
		// unknown filters the full list; the result is cached under the effective filter.
		if (contactsList ==  null) {
			if (4 == currentFilterState && rcsEnabled == false) {
				contactsList = ContactHelper.getContactsWithRcseCap(getActivity().getContentResolver());
			}else if (1 == currentFilterState) {
				contactsList = ContactHelper.getContactList(getActivity().getContentResolver(), 1);
			}else if (5 == currentFilterState) {
				contactsList = ContactHelper.getContactList(getActivity().getContentResolver(), 5);
			}else if (7 == currentFilterState) {
				contactsList = ContactHelper.getCoolVoiceContacts(getActivity().getContentResolver());
			} else if(8 == currentFilterState){
				contactsList = ContactHelper.getContactsInGroupByTitle(getActivity().getContentResolver(), "Business");			
			} else {
				contactsList = ContactHelper.getContactList(getActivity().getContentResolver(), 0);
			}
			
			Log.log("ContactScreen:  getContactList: contactList=", contactsList.size());
			beamCallbacks.put(contactsList, currentFilterState);
		}

		// An empty list shows the empty text before any sorting.
		if (contactsList.size() == 0) {
			showEmptyText(getEmptyText(), false);
		}
		// Each load also schedules the map task whose UI step is onRcsUidMapLoaded.
		scheduleRefresh();
		Log.logDebug("ContactsScreen: getContactList: PERF= (step2) ", (System.currentTimeMillis() - start));
		
		// With the presence bar on, the uid-to-uri map is reloaded before sorting so the
		// comparator sees current entries.
		if (BeamApp.getConfig().presenceBarEnabled) {
			beamCallbacks.reloadPresenceUidToUriMap();//Updating AMS list before fetching it;
			ContactComparator.sortContacts(contactsList, 1, beamCallbacks.getUidToUriMap());
		}
		Log.logDebug("ContactsScreen: getContactList: PERF= (step3) ", (System.currentTimeMillis() - start));
		return contactsList;
	}

	/**
	 * Hands LoadRcsUidMapTask to ThreadManager.schedule2 with arguments 0 and 200.
	 */
	private void scheduleRefresh() {
		Runnable task = new LoadRcsUidMapTask(this);
		ThreadManager.schedule2(task, 0, 200);
	}

	/**
	 * Refreshes the discovery count and redraws the list rows; safe to call before any adapter
	 * exists.
	 */
	final void onRcsUidMapLoaded() {
		Log.log("ContactsActivity: onRcsEnabledUIDMapLoaded");
		updateDiscoveryCount();
		if (contactAdapter !=  null) {
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Show/hide text appropriate for progress.
	 */
	private void showEmptyText(String emptyText, boolean favoriteEmpty) {
		// Favorites with favoriteEmpty false show the favorites area, whose button opens the
		// contact picker through onClick; every other case shows the plain text.
		ListView lv = (ListView)getView().findViewById(android.R.id.list);
		View emptyView = getView().findViewById(android.R.id.empty);
		int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
		
		View favEmptyView = emptyView.findViewById(R.id.fav_empty_area);
		TextView textView = (TextView)emptyView.findViewById(R.id.regular_empty_text);
		TextView favEmptyText = (TextView)favEmptyView.findViewById(R.id.empty_fav_text2);
		favEmptyView.findViewById(R.id.empty_fav_btn).setOnClickListener(this);
		
		Log.log("ContactsActivity: showEmptyText : currentFilterState = ", currentFilterState);
		if (currentFilterState == 1 && !favoriteEmpty) {
			Log.log("ContactsActivity: showEmptyText : FILTER_FAVORITE ");
			favEmptyView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			
			String text = getActivity().getString(R.string.contacts_empty_fav2);
			// Passes the favorites text, the "*" marker and the grey favorite drawable to
			// StyledTextBuilder.withImage.
			favEmptyText.setText(StyledTextBuilder.withImage(getActivity(), text, "*", R.drawable.contact_card_favorite_btn_bg_grey));
		}else{
			Log.log("ContactsActivity: showEmptyText : not FILTER_FAVORITE ");
			favEmptyView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			textView.setText(emptyText);
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide the empty view if the fragment view exists.
	 */
	private void hideEmptyView() {
		// Does nothing while the fragment has no view.
		View rootView = getView();
		if (rootView != null) {
			rootView.findViewById(android.R.id.empty).setVisibility(View.GONE);
		}
	}

	
	/**
	 * Reload contact list.
	 */
	void reloadContactList(boolean forceCacheReload) {
		// Does nothing without a view. Filter 6 fills the expandable group list; any other filter
		// reloads the flat list through getContactList and loadAdapter.
		long time = System.currentTimeMillis();
		Log.log("ContactsActivity: reloadContactList: start: useCache=", forceCacheReload);
		View rootView = getView();
		
		if (rootView != null) {
			ListView lv = (ListView)rootView.findViewById(android.R.id.list);
			ExpandableListView elv = (ExpandableListView)getView().findViewById(R.id.expandable_list);
			int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
			Log.logDebug("ContactsActivity: reloadContactList: currentFilterState = " + currentFilterState);
			if (currentFilterState != 6) {
				lv.setVisibility(View.VISIBLE);
				elv.setVisibility(View.GONE);
				if (contactAdapter !=  null) {
					// The position is stored in the listState field and in a local copy;
					// loadAdapter replaces the adapter, so both are applied again afterwards.
					saveListState();
					
					Parcelable listState = lv.onSaveInstanceState();

					Log.log("ContactsActivity: reloadContactList: step1=", (System.currentTimeMillis() - time));
					Log.logDebug("ContactsActivity: reloadContactList: reload list");
					
					ArrayList contactList = getContactList();
					Log.log("ContactsActivity: reloadContactList: step2=", (System.currentTimeMillis() - time));
			        loadAdapter(contactList);
			        Log.log("ContactsActivity: reloadContactList: step3=", (System.currentTimeMillis() - time));

					Log.log("ContactsActivity: reloadContactList: step4=", (System.currentTimeMillis() - time));
					if (listState != null) {
						lv.onRestoreInstanceState(listState);
					}
					
					Log.log("ContactsActivity: reloadContactList: step5=", (System.currentTimeMillis() - time));
				
					Log.log("ContactsActivity: reloadContactList: step6=", (System.currentTimeMillis() - time));
					
					Log.log("ContactsActivity: reloadContactList: step7=", (System.currentTimeMillis() - time));
					restoreListState();
					Log.log("ContactsActivity: reloadContactList: step8=", (System.currentTimeMillis() - time));
				}
			}else{
				// Groups are read fresh each time and copied in order into the adapter's list
				// before the adapter is set, and the empty view stays hidden for this filter.
				ArrayList groups = ContactHelper.getContactGroups(getActivity().getContentResolver());
				groupAdapter.groups.clear();
				for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
					ItemRecord record = (ItemRecord) iterator.next();
					groupAdapter.groups.add(record);
				}
				lv.setVisibility(View.GONE);
				elv.setVisibility(View.VISIBLE);
				getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
				elv.setAdapter(groupAdapter);
			}
			Log.log("ContactsActivity: reloadContactList: done: PERF1: " + ((System.currentTimeMillis() - time)));
		}
	}

	/**
	 * Clear the search box.
	 */
	private void clearSearchText() {
		// Skips an empty box, so no extra afterTextChanged search is queued.
		if (searchBox.getText().length() > 0) {
			searchBox.setText("");
		}
	}

	/**
	 * Status 2 shows the badge and any other status hides it; a null view is ignored.
	 */
	public static void setBadgeVisibility(int status, ImageView iv) {
		if (iv !=  null) {
			if (status == 2) {
				iv.setVisibility(View.VISIBLE);
			}else{
				iv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Process buddy status update.
	 */
	@Override public void onBuddiesChanged(Buddy[] buddies) {

		// Every batch requests a reload delayed by 1000 ms.
		Log.log("ContactsActivity: onBuddiesChanged: buddies count=" + buddies.length);
		triggerContactListReload(false);
		
		try {
			
			String myUri = null;
			// When online, the batch is scanned for the own uri; on the first match a task
			// refreshes the top bar and the scan stops. Exceptions while scanning are printed.
			if (OblafenController.isOnline()) {
				myUri =OblafenController.getInstance().getLocalUserUri();
				if (myUri !=  null) {
					for (int i = 0; i < buddies.length; i++) {
		
						Buddy buddy = buddies[i];
						if (buddy !=  null) {
							String buddyUri = buddy.getUri();
							
							if (myUri.equals(buddyUri)) {
								//Update top stub with new global status
								Runnable task = new SelfPresenceNotifyTask(this);
								UIController.getUiHandler().post(task);
								break;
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
	 * Watchers only request a delayed reload and post a self-presence task.
	 */
	@Override public void onWatchersChanged(Watcher[] watchers) {
		Log.log("ContactsActivity: onWatcherUpdate:");
		triggerContactListReload(false);
		
		UIController.getUiHandler().post(new SelfPresenceReceiveTask(this));
	}

	/**
	 * Locks this fragment, the same monitor as getContactListForFilter and onContactsLoaded.
	 * Requests while reloadTask is set are ignored; for example, three buddy events within one
	 * second give one reload. Immediate requests post at once; others wait 1000 ms.
	 */
	private void triggerContactListReload(boolean reloadImmediately) {
		synchronized (this) {
			Log.logDebug("ContactsScreen: triggerContactListReload: immediately=",reloadImmediately);
			if (reloadTask ==  null) {
				reloadTask = new RefreshBuddiesRunnable(this);
				Log.log("ContactsActivity: triggerContactListReload: currentFilterState = " + PortalPreferences.getInstance().getInt("CONTACT_FILTER"));
				if (reloadImmediately) {
					UIController.getUiHandler().post(reloadTask);
				}else{
					UIController.getUiHandler().postDelayed(reloadTask, 1000);
				}
			}else{
				Log.log("ContactsActivity: triggerContactListReload: ignore");
			}
		}
		
	}

	/**
	 * 102 follows adding a contact and opens its card; 101 follows editing, opens the card and
	 * drops cached data for it; 2200 carries picker results whose starred flags are flipped.
	 * Without returned data, 102 and 101 only pause for 500 ms.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.log("ContactsScreen: onActivityResult: requestCode=", requestCode);
		//open the card of new contact.
		if((requestCode == 102) && (resultCode == Activity.RESULT_OK)){
			if(data == null){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else{
				String contactUid = ContactHelper.getContactUidFromUri(getActivity().getContentResolver(), data.getData());
				if (contactUid != null) {
					ContactCardActivity.start(getActivity(), contactUid);
				}
			}
		}
		else if((requestCode == 101) && (resultCode == Activity.RESULT_OK)){
			if(data == null){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else{
				String contactUid = ContactHelper.getContactUidFromUri(getActivity().getContentResolver(), data.getData());
				if (contactUid != null) {
					
					//Remove the old contact avatars from the caches
					try {
						ContactCardActivity.start(getActivity(), contactUid);

						// The whole contact cache is reset and only this contact's avatar is
						// removed, so the edited name and photo are read again.
						BeamApp.getContactCache().reset();
						
						//drop the cached avatar of this contact
						BeamApp.getAvatarCache().removeAvatar(contactUid);

						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else if (2200 == requestCode) {
			// Each returned contact's starred flag is flipped, so picking an already starred
			// contact unstars it; one reload follows the loop, and an empty or missing list
			// changes nothing.
			if(Activity.RESULT_OK == resultCode){
				ArrayList resultUriList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
				int resultCount = resultUriList == null ? 0 : resultUriList.size();
				if (resultUriList != null && resultCount > 0) {
					for (int i = 0; i < resultCount; i++) {
						Uri androidUri = (Uri) resultUriList.get(i);
						Contact contact = ContactHelper.getContactByUri(getActivity().getContentResolver(), androidUri);
						
						boolean isStarred = ContactHelper.isContactStarred(getActivity().getContentResolver(), contact);
						ContactHelper.setContactStarred(getActivity().getContentResolver(), contact, !isStarred);
					}
					reloadContactList(true);
				}
			}
		}
	}

	/**
	 * requireConnected throws PortalErrorException when not connected, which shows the
	 * service-unavailable dialog; other exceptions are only printed.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		try {
			if (viewId == R.id.my_profile_location) {
				OblafenController.requireConnected();
				LocationPublishV2Activity.start(getActivity());
			}else if (viewId == R.id.my_profile_contact) {
				OblafenController.requireConnected();
				ProfileActivity.start(getActivity());
			}
		else if(viewId == R.id.my_profile_contact_btn){
				ProfileVcardActivity.start(getActivity());
			}else if (viewId == R.id.back_to_call_btn) {
				TimeFormatter.openCallScreenDefault(UIController.getCurrentActivity());
				UIController.getCurrentActivity().finish();
			}else if (viewId == R.id.contacts_add_btn) {
				if (BeamApp.getConfig().groupIntegrationEnabled) {
					showAddContactDialog();
				}else{
					addContact();
				}
			}else if (viewId == R.id.contacts_search_btn || viewId == R.id.contacts_search_delete_btn) {
				setSearchMode(!searchMode, getView());
			}else if (viewId == R.id.contacts_toggle_filter_btn) {
				toggleFilter();
			}else if (viewId == R.id.empty_fav_btn) {
				ContactPickerBuilder builder = new ContactPickerBuilder();
				builder.listType = 6;
				builder.rowMode = 1;
				builder.maxSelection = 2200;
				ContactPickerActivity.launch(this, builder);
			}else if(viewId == R.id.contacts_cap_area){
				// Tapping the discovery area stores filter 0 and then calls toggleFilter, which
				// reads 0 and, under the same conditions checked here, moves to 4 and saves it.
				int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
				boolean capFilterDisabled = BeamApp.getConfig().capFilterDisabled;
				
				if(currentFilterState != 4 && rcsEnabled == false && capFilterDisabled == false){
					PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(0));
                    
					toggleFilter();
				}
			}else if(viewId == R.id.bt_more){
	    		getActivity().openOptionsMenu();
			}else if(viewId == R.id.profile_message_button_area){
				IncomingPresenceInvitationActivity.start(getActivity());
			}
		} catch (PortalErrorException e) {
			BeamDialog.showServiceUnavailableDialog(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers add contact and add group; ContactMenuClickListener handles the choice.
	 */
	private void showAddContactDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(new String[]{getActivity().getString(R.string.contacts_add_contact), getActivity().getString(R.string.contacts_add_group)}, new ContactMenuClickListener(this));
		builder.create().show();
	}

	/**
	 * Started from the fragment, so the 102 result arrives in this fragment's onActivityResult.
	 */
	final void addContact() {
		try {
			Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			intent.putExtra("finishActivityOnSaveCompleted", true);
			startActivityForResult(intent, 102);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
	}

	/**
	 * Moves to the next filter, saves it, relabels the button and reloads at once. The cycle is 0
	 * to 4 (or 1 when rcsEnabled or the capability filter is off), 4 to 1, 1 to 6 with group
	 * integration, else 7 with cool voice, else 0, 6 to 8 for enterprise variants else 0, and
	 * every other value to 0.
	 */
	private void toggleFilter() {
		int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
		Log.log("ContactsActivity: toggleFilter currentFilter=" + currentFilterState);
		//Save scroll location
		scrollPositions[currentFilterState][0] = ((ListView)getView().findViewById(android.R.id.list)).getFirstVisiblePosition();
		// The outgoing filter's scroll position is saved before the value changes, as in onPause.
		View v = ((ListView)getView().findViewById(android.R.id.list)).getChildAt(0);
		scrollPositions[currentFilterState][1] = (v == null) ? 0 : v.getTop();

		if(currentFilterState  == 0){
			boolean capFilterDisabled = BeamApp.getConfig().capFilterDisabled;
			if(rcsEnabled == false && capFilterDisabled == false){
				PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(4));
			} else {
				PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(1));
			}
		} else if (currentFilterState == 4) {
			PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(1));
		}else if(currentFilterState == 1 ){
			if (BeamApp.getConfig().groupIntegrationEnabled) {
				Log.log("ContactsActivity: toggleFilter isGroupIntegrationEnabled=true");
				PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(6));
			}else if (TimeFormatter.isCoolVoiceEnabled()) {
				Log.log("ContactsActivity: toggleFilter isCoolVoiceEnabled=true");
				PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(7));
			}else{
				Log.log("ContactsActivity: toggleFilter Else");
				PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(0));
			}
		}else if(currentFilterState == 6){
			if (CustomerVariations.isEnterpriseVariant(BeamApp.getConfig())) {
				PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(8));
			}else{
				PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(0));	
			}
		}else if (currentFilterState == 7) {
			PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(0));
		}else if (currentFilterState == 8) {
			PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(0));
		} else {
			PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(0));
		}

		PortalPreferences.getInstance().savePreferences();
		//Reload button text and contact list
		refreshFilterButton();
		triggerContactListReload(true);
	}
	
	/**
	 * Same save, relabel and reload steps as toggleFilter, with a fixed target filter.
	 */
	private void setFilter(int newFilter) {
		PortalPreferences.getInstance().put("CONTACT_FILTER", String.valueOf(newFilter));
		PortalPreferences.getInstance().savePreferences();
		refreshFilterButton();
		triggerContactListReload(true);
	}
	
	/**
	 * Every edit posts a search for the trimmed text, including the empty text left by
	 * clearSearchText.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		searchContacts(s.toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * The search runs as a QueueEnqueueTask handed to ThreadManager.post.
	 */
	private void searchContacts(String searchTxt) {
		Runnable task = new QueueEnqueueTask(this, searchTxt);
		ThreadManager.post(task, 0);
	}
	
	
	/**
	 * Reads the list for the current filter without the cache, then sorts it like getContactList
	 * when the presence bar is on. Only 4 (without rcsEnabled), 1 and 5 have their own queries; 6,
	 * 7, 8 and the rest load the full list.
	 */
	final synchronized ArrayList getContactListForFilter() {
		ArrayList contactList;
		int currentFilterState = PortalPreferences.getInstance().getInt("CONTACT_FILTER");
		
		Log.log("ContactScreen: getContactListFilterThread: currentFilterState=", currentFilterState);
		if (4 == currentFilterState && rcsEnabled == false) {
			contactList = ContactHelper.getContactsWithRcseCap(getActivity().getContentResolver());
		}else if (1 == currentFilterState) {
			contactList = ContactHelper.getContactList(getActivity().getContentResolver(), 1);
		}else if (5 == currentFilterState) {
			contactList = ContactHelper.getContactList(getActivity().getContentResolver(), 5);
		}else {
			contactList = ContactHelper.getContactList(getActivity().getContentResolver(), 0);
		}

		if (BeamApp.getConfig().presenceBarEnabled) {
			ContactComparator.sortContacts(contactList, 1, BeamApp.getInstance().getCallbacks().getUidToUriMap());
		}
		return contactList;
	}
	
	
	/**
	 * Results are applied only in search mode; once exitSearchMode has cleared the flag they are
	 * dropped.
	 */
	synchronized void onContactsLoaded(ArrayList contactList) {
		ListView lv = (ListView)getView().findViewById(android.R.id.list);
		View emptyView = getView().findViewById(android.R.id.empty);
		
		if (searchMode) {
			if (contactAdapter != null) {
				loadAdapter(contactList);
			}
			
			//Show the empty text when nothing matched
			if (contactAdapter.getCount() < 1) {
				showEmptyText(getEmptyText(), false);
			}else{
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the section data and a new adapter from contactList, sets it on the list, rebuilds
	 * the side index and then decides whether the alphabet bar is shown.
	 */
	private void loadAdapter(ArrayList contactList) {
		Log.log("ContactsScreen: loadAdapter: contactList = ", contactList == null ? "null" : contactList.size());
		SparseArray sectionContactList = new SparseArray();
		ArrayList sectionList = new ArrayList();
		sectionIndexMap = new HashMap();
		
		LinkedHashMap sectionFilter = new LinkedHashMap();
		// Contacts are grouped by their section key; the LinkedHashMap keeps sections in the order
		// their first contact appears, so the input order decides section order.
		for (Iterator iterator = contactList.iterator(); iterator.hasNext();) {
			Contact contact = (Contact) iterator.next();
			String sectionString = getSectionKey(contact).toUpperCase();
			
			List sectionContacts = (List) sectionFilter.get(sectionString);
			if (sectionContacts == null) {
				sectionContacts = new ArrayList();
			}
			sectionContacts.add(contact);
			sectionFilter.put(sectionString, sectionContacts);
		}
		sectionLabels = new ArrayList();
		
		//Put the "#" section at the bottom
        List otherNumberFilterList = (List) sectionFilter.remove("#");
        // Removing and reinserting "#" moves it to the end of the LinkedHashMap, so the
        // other-characters section is always last.
        if (otherNumberFilterList != null) sectionFilter.put("#", otherNumberFilterList);
		
		Iterator iterator = sectionFilter.keySet().iterator();
		Log.log("ContactsScreen: loadAdapter: sectionFilter = ", sectionFilter.size());
		// currentIndex numbers sections; realIndex counts flat rows, with one header row per
		// section plus one row per contact, and sectionIndexMap stores each header's row. For
		// example, Anna, Alex, Bob give A at row 0 with contacts at 1 and 2, then B at row 3.
		int currentIndex = 0;
		int realIndex = 0;
		
		while (iterator.hasNext()) {
			String section = (String) iterator.next();
			List sectionContacts = (List) sectionFilter.get(section);
			sectionContactList.put(currentIndex++, sectionContacts);
			sectionList.add(section);
			sectionIndexMap.put(section, realIndex++);
			sectionLabels.add(section);
			for (Iterator iterator1 = sectionContacts.iterator(); iterator1.hasNext();) {
				Contact cont = (Contact) iterator1.next();
				sectionLabels.add(section);
				realIndex++;
			}
		}
		
		indexLabels = new ArrayList(sectionFilter.keySet());
		
		contactAdapter = new ContactListAdapter(this, getActivity(), R.layout.contacts_row, sectionContactList, sectionList, contactList);
        ListView lv = getListView();
        lv.setAdapter(contactAdapter);

        Log.log("ContactsScreen: loadAdapter: sectionContactList = ", sectionContactList.size());
        
        //Side index
        buildSideIndex();
        // The bar is hidden when the last visible row equals sections plus contacts minus 2; for
        // example, 2 sections and 3 contacts compare against row 3.
        int lastShown = lv.getLastVisiblePosition();
        if (lastShown == indexLabels.size()+contactList.size()-2) {
        	alphaBar.setVisibility(View.GONE);
		}else{
			alphaBar.setVisibility(View.VISIBLE);
		}
	}

	//INDEX Specific Methods
    public void buildSideIndex() {
    	// Starts from an empty side index; with no sections it stays empty and gets no touch
    	// listener.
    	sideIndex.removeAllViews();
    	indexCount = indexLabels.size();
    	if(indexCount < 1)
    		return;
    	
    	int maxIndices = (int) Math.floor(sideIndex.getHeight() / 30);
    	int delta = indexCount;
    	while (delta > maxIndices) {
			delta = delta / 2;
		}

    	// Each label gets weight 1, so all share the index height equally, which is what
    	// scrollToSection's division assumes.
    	for (int i = 0; i < indexCount; i+=1) {
    		//simplified SideIndex
    		String si = (String) indexLabels.get(i);
    		AutoResizeTextView tv = new AutoResizeTextView(getActivity());
    		tv.setTextColor(getResources().getColor(R.color.contacts_index_text));
    		tv.setText(si);
    		tv.setGravity(Gravity.CENTER);
    		tv.setTextSize(8);
    		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    		sideIndex.addView(tv);
    	}

    	// Touches on the index reach scrollToSection through SideIndexTouchListener.
    	sideIndex.setOnTouchListener(new SideIndexTouchListener(this));
    }
    
	public void scrollToSection() {
		sideIndexHeight = sideIndex.getHeight();
		// Turns the touch into an index: with a 600 px index and 20 labels each takes 30 px, so
		// touchY 95 gives index 3. Out-of-range values, such as a touch past the bottom, are
		// ignored.
		double pixelPerIndex = (double) sideIndexHeight / indexCount;
		int currentIndex = (int) (touchY / pixelPerIndex);
		if (currentIndex < indexLabels.size() && currentIndex >= 0){ 
			String alphabet = (String) indexLabels.get(currentIndex);

			// Jumps to the section's header row as stored in sectionIndexMap.
			int pos = (Integer) sectionIndexMap.get(alphabet);
			getListView().setSelection(pos);
			// setY needs API 11, so older devices scroll without the highlight.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				TextView selectedIndex = (TextView)sideIndex.getChildAt(currentIndex);
				if (selectedIndex != null) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sideIndexScroller.getLayoutParams();
					params.height = selectedIndex.getHeight(); //set it to the height of the currently selected index
					sideIndexScroller.setLayoutParams(params);
					sideIndexScroller.setY(selectedIndex.getY());
					// The highlight is animated only when the index changes; fillAfter keeps it
					// transparent once the 600 ms delayed fade-out ends.
					if(lastIndex != currentIndex){
						Animation animIn = new AlphaAnimation(0.0f, 1.0f);
						animIn.setInterpolator(new DecelerateInterpolator());
						animIn.setDuration(1000);
						sideIndexScroller.setVisibility(View.VISIBLE);
						sideIndexScroller.startAnimation(animIn);
						Animation animOut = new AlphaAnimation(1.0f, 0.0f);
						animOut.setInterpolator(new AccelerateInterpolator());
						animOut.setDuration(1000);
						animOut.setStartOffset(600);
						animOut.setFillEnabled(true);
						animOut.setFillAfter(true);
						sideIndexScroller.startAnimation(animOut);
					}
					lastIndex = currentIndex;
				}
			}
		}
	}
    
    /**
     * Returns the upper-cased first character when it is a letter, and "#" for other characters,
     * an empty name or a null name; for example "bob" gives "B" and "3D shop" gives "#".
     */
    private String getSectionKey(Contact contact) {
    	String ret = "#";
    	
    	if (contact.displayName != null && contact.displayName.length() > 0) {
			char c = contact.displayName.charAt(0);
			if (Character.isLetter(c)) {
				ret = String.valueOf(Character.toUpperCase(c));
			}else{
				ret = "#";//section is Other  
			}
		}
		return ret;
    }

	/**
	 * Creates at most one timer; SearchFilterTimerTask starts without delay and then repeats every
	 * throttleMs.
	 */
	private void startReloadTimer() {
		if (reloadTimer == null) {
			reloadTimer = new TaskScheduler();
			SearchFilterTimerTask task = new SearchFilterTimerTask(this);
			long delay = 0;
			reloadTimer.schedule(task, delay, throttleMs);
		}
	}
	
	/**
	 * Only when a timer was running: cancel it, clear the field and post RefreshStopTask on the
	 * current activity's UI thread, if there is an activity.
	 */
	private void stopReloadTimer() {
		if (reloadTimer != null) {
			reloadTimer.cancel();
			reloadTimer = null;
			if (UIController.getCurrentActivity()!= null) {
				UIController.getCurrentActivity().runOnUiThread(new RefreshStopTask(this));	
			}
		}
	}

	/**
	 * Posts ContactsSyncTask to the UI handler; does nothing when there is no handler.
	 */
	@Override
	public void onComplete() {
		if (UIController.getUiHandler()!= null) {
			Runnable task = new ContactsSyncTask(this);
			UIController.getUiHandler().post(task);
		}
		
	}

	/**
	 * Each new entry requests a delayed task after 1000 ms; the return value passes on the entry's
	 * isRead flag.
	 */
	@Override
	public boolean onNewHistoryEntry(HistoryEntry entry) {
		scheduleDelayedSearch(1000);
		return entry.isRead;
	}

	/**
	 * Posts a DelayedRetryTask 1000 ms later for every update.
	 */
	@Override
	public void onHistoryEntryUpdated(final HistoryEntry entry) {
		UIController.getUiHandler().postDelayed(new DelayedRetryTask(this), 1000);
	}

	@Override
	public void onGroupChatEntryUpdated(GroupChatEntry entry) {
		
	}

	

	/**
	 * Posts a ClearPendingRunnable after backupDelay only when none is pending and a UI handler
	 * exists; a failure while posting is printed.
	 */
	public synchronized void scheduleDelayedSearch(long backupDelay) {
		if (searchTask == null) {
			if (UIController.getUiHandler() != null) {
				try {
					searchTask  = new ClearPendingRunnable(this);
					UIController.getUiHandler().postDelayed(searchTask, backupDelay);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only for IME_NULL is the keyboard hidden and the event consumed.
		if (actionId == EditorInfo.IME_NULL) {
			searchBox.hideKeyboard();
			handled = true;
		}
		return handled;
	}

	/**
	 * Scrolls the contact list so the row at position is at the top.
	 */
	final void selectContactViewAtPosition(int position) {
		getListView().setSelection(position);
	}

	/**
	 * Position 0 always passes; other positions pass only 700 ms after the last accepted call. For
	 * example, calls at 0, 300 and 800 ms with nonzero positions post the first and third.
	 */
	@Override
	public void onIndexChanged(int position) {
		if (position == 0 || System.currentTimeMillis() - lastScrollTime > 700) {
			lastScrollTime = System.currentTimeMillis();
			scrollTask.position = position;
			UIController.getUiHandler().post(scrollTask);
		}
	}

	/**
	 * Opens the tapped contact's card and leaves search mode without stopping the timer; a missing
	 * adapter or item does nothing.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Contact contact = null;
		if (contactAdapter != null) {
			contact = (Contact)contactAdapter.getItem(position);
		}
		
		if (contact != null) {
			ContactCardActivity.start(getActivity(), contact.uid);
			if (searchMode) {
				exitSearchMode(getView(), false);    
			}
		}
	}

	/**
	 * Returning false leaves the click unconsumed after the card is opened.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Contact contact = (Contact) groupAdapter.getChild(groupPosition, childPosition);
		ContactCardActivity.start(getActivity(), contact.uid);
		return false;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public boolean supportsSwipe() {
		return false;
	}

	@Override
	public void finishImmediately() {
		
	}

	/**
	 * Calls refreshAll(true), which may reload filter 4, but only while loadDone is false.
	 */
	@Override
	public void onNetworkChanged() {
		Log.log("ContactsActivity: onServiceReady");
		if (loadDone == false) {
			refreshAll(true);
		}
	}

	@Override
	public void onErrorReported(int errorCode, String errorMsg) {
		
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
	public void onConfirmed(boolean firstTime) {
		
	}

	public boolean isAvailable() {
		return true;
	}

	@Override
	public void onDisplayReady() {
		
	}

	@Override
	public void onCancelled() {
		
	}

	/**
	 * Only the search key is consumed, and it toggles search mode.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			setSearchMode(!searchMode, getView());
		}else{
			handled = false;
		}
		return handled;
	}

	/**
	 * Set in refreshAll from isRcs4PresenceMode().
	 */
	boolean flagUnknown;
	/**
	 * Buffer behind the remaining-count text in the discovery area; null whenever that content is
	 * removed.
	 */
	private char [] discoveryChars;

	/**
	 * Any change to the contact list requests an immediate reload.
	 */
	@Override
	public void onContactListModified() {
		Log.logDebug("ContactsScreen: onContactListModified");
		triggerContactListReload(true);
	}



}
