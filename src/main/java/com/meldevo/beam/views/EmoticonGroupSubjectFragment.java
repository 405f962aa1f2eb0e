/*
 * Shows a six-column emoji grid for the chosen category tab, passes each picked emoji text to the
 * hosting group-chat activity, and records each pick as a "text-id" line in a favorites
 * preference. onCreateView reads that preference to decide whether the favorites tab is shown (six
 * or more distinct texts) and which tab starts selected. onStart then calls refreshEmoticons,
 * which builds the list for selectedCategory and fills the one shared adapter, so rootView must
 * already exist. Each tab click sets selectedCategory and refreshes the grid. Holding the erase
 * button deletes one character at once and keeps deleting through EraseRunnable until the finger
 * lifts.
 */
package com.meldevo.beam.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldevo.beam.GroupChatContactPickerActivity;
import com.meldevo.beam.GroupChatMembersActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.views.EmoticonFragmentNew.EMOTICON_TAB;
import com.meldevo.beam.views.EmoticonFragmentNew.EMOTICON_TAB_CATEGORY;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.EmoticonPickerDialog.EMO_TAB;
import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonElement;
import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonWrapper;
import com.meldevo.emoji.EmojiCatalog;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.views.MaxLengthInputFilter.MaxLengthInputFilterListener;
import com.meldevo.portal.controllers.NamedCount;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class EmoticonGroupSubjectFragment extends Fragment implements OnClickListener, OnTouchListener,
		OnItemClickListener, EmoticonWrapper, EmoticonPickerDialogListener, MaxLengthInputFilterListener {
	/**
	 * Created again on each press of the erase button. It is package-visible so EraseRunnable can
	 * post itself back onto it.
	 */
	Handler eraseHandler;
	private EraseRunnable eraseRunnable;
	/**
	 * Decides which list refreshEmoticons loads. The constructor sets it to favorites, and
	 * onCreateView replaces it when there are too few favorites.
	 */
	private EMOTICON_TAB_CATEGORY selectedCategory;
	private Activity activity;
	private StickerFragment stickerFragment;
	private int tabIndex;
	private LinearLayout shopContainer;
	private ThemeWrapper shopBackground;
	private RelativeLayout containerLayout;
	private EmoticonPickerDialogListener pickerListener;
	private EmoticonPickerAdapter adapter;
	private GridView gridView;
	private String favoritesPreference;
	/**
	 * Holds the whole favorites text, starting from the stored preference. Each pick appends one
	 * line and the full text is written back, so repeated picks pile up as repeated lines.
	 */
	private StringBuilder favoritesBuilder;
	private View rootView;
	/**
	 * Milliseconds of the last max-length notice. It starts at 0, so the first call to
	 * onMaxLengthReached always posts.
	 */
	private long lastMaxLengthToast;
	private final boolean emojiEnabled = true;
	private final boolean stickersEnabled = true;
	/**
	 * Fixed at ALL, so refreshEmoticons always takes its last tab branch.
	 */
	private final EMOTICON_TAB selectedTab = EMOTICON_TAB.ALL;

	enum EMOTICON_TAB {
		ALL,
		JOYN,
		TURKCELL
	}

	enum EMOTICON_TAB_CATEGORY {
		emojiFavorite,
		emoji0,
		emoji1,
		emoji2,
		emoji3,
		emoji4,
		emoji5
	}

	// Keeps erasing while the erase button is held down
	static class EraseRunnable implements Runnable {
		final EmoticonGroupSubjectFragment fragment;

		EraseRunnable(EmoticonGroupSubjectFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			fragment.eraseCharacter();
			// Posting itself again makes the erase repeat every 40 ms after the first 400 ms delay
			// set in onTouch. It stops only when onTouch removes the callback on release or
			// cancel.
			fragment.eraseHandler.postDelayed(this, 40);
		}
	}

	public static EmoticonGroupSubjectFragment newInstance() {
		EmoticonGroupSubjectFragment emoticonGroupSubjectFragment = new EmoticonGroupSubjectFragment();

		return emoticonGroupSubjectFragment;
	}

	public EmoticonGroupSubjectFragment() {
		selectedCategory = EMOTICON_TAB_CATEGORY.emojiFavorite;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is read later by refreshEmoticons and selectTab, so it has to be set here
		// before onStart runs.
		rootView = inflater.inflate(R.layout.emo_grid_new, container, false);
		tabIndex = 0;
		setPickerListener(this);
		activity = this.getActivity();

		// Load the favourite list from preferences
		favoritesBuilder = new StringBuilder();
		// The favorites tab is shown only when at least six distinct texts are stored. For
		// example, "a-1\nb-2" counts 2, so the tab is hidden and the grid opens on emoji0 if the
		// config enables it, otherwise on emoji1. The builder is seeded either way, so new picks
		// extend the stored text instead of replacing it.
		favoritesPreference = PreferencesController.getPreference(activity, "USER_PREF_FAVORITE_EMOTICONS", null);
		if (favoritesPreference != null && countFavorites(favoritesPreference) >= 6) {
			favoritesBuilder.append(favoritesPreference);
			rootView.findViewById(R.id.emoji_tab_favorite).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.emoji_tab_favorite).setSelected(true);
		} else {
			if (favoritesPreference != null) {
				favoritesBuilder.append(favoritesPreference);
			}
			rootView.findViewById(R.id.emoji_tab_favorite).setVisibility(View.GONE);
			if (BeamApp.getConfig().emojiTab0Enabled) {
				selectedCategory = EMOTICON_TAB_CATEGORY.emoji0;
				rootView.findViewById(R.id.emoji_tab0).setSelected(true);
			} else {
				selectedCategory = EMOTICON_TAB_CATEGORY.emoji1;
				rootView.findViewById(R.id.emoji_tab1).setSelected(true);
			}
		}

		gridView = (GridView) rootView.findViewById(R.id.grid);
		gridView.setNumColumns(6);
		gridView.setOnItemClickListener(this);

		rootView.findViewById(R.id.sticker_tab).setVisibility(View.GONE);

		rootView.findViewById(R.id.emo_erase).setOnTouchListener(this);

		// Set the click listeners for the tabs
		if (BeamApp.getConfig().emojiTab0Enabled) {
			rootView.findViewById(R.id.emoji_tab0).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.emoji_tab0).setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.emoji_tab_favorite).setOnClickListener(this);
		if (BeamApp.getConfig().emojiTab0Enabled) {
			rootView.findViewById(R.id.emoji_tab0).setOnClickListener(this);
		}
		rootView.findViewById(R.id.emoji_tab1).setOnClickListener(this);
		rootView.findViewById(R.id.emoji_tab2).setOnClickListener(this);
		rootView.findViewById(R.id.emoji_tab3).setOnClickListener(this);
		rootView.findViewById(R.id.emoji_tab4).setOnClickListener(this);
		rootView.findViewById(R.id.emoji_tab5).setOnClickListener(this);

		shopContainer = (LinearLayout) rootView.findViewById(R.id.emo_shop_container);
		shopBackground = (ThemeWrapper) rootView.findViewById(R.id.wrapper_bg_shop_container);
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.emo_frag_container);
		stickerFragment = StickerFragment.newInstance(UIController.isPortraitOrientation(activity));
		stickerFragment.setListener(this);

		final HorizontalScrollView hscrollView = (HorizontalScrollView) rootView.findViewById(R.id.emo_caroussel);
		// 200 ms after the view is created, the carousel is scrolled 2000 px to the right and then
		// fully back, so it ends at its left edge.
		hscrollView.postDelayed(new Runnable() {
			public void run() {
				hscrollView.scrollBy(2000, 0);
				hscrollView.fullScroll(View.FOCUS_LEFT);
			}
		}, 200);

		return rootView;
	}

	/**
	 * Counts distinct texts, taking the part before the last "-" on each line and skipping blank
	 * ones. For example, "a-1\na-1\nb-2" gives 2.
	 */
	private int countFavorites(String fav) {

		String[] linesdebug = fav.split("\n");

		ArrayList<String> ids = new ArrayList<String>();
		for (String line : linesdebug) {
			int sep = line.lastIndexOf('-');
			// Blank lines are skipped. A line with no "-" counts as a whole text.
			if (line.length() > 0) {
				// trim also removes a trailing "\r", so CRLF lines count the same as LF lines. A
				// line like "-5" trims to empty and is not counted.
				String id = (sep < 0 ? line : line.substring(0, sep)).trim();
				if (id.isEmpty() == false) {
					if (ids.contains(id) == false) {
						ids.add(id);
					}
				}
			}
		}
		// The first number logged counts raw lines, duplicates and blanks included. Only the
		// distinct count is returned.
		Log.debug("EmoticonFragmentNew: getNumberOfFavorites, numberOfFavorites:", linesdebug.length,
				" numberOfUniqueFavorites:", ids.size());
		return ids.size();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so favorites stored since the last start appear when the grid is
		// rebuilt.
		refreshEmoticons();
	}

	@Override
	public EMO_TAB getTab() {
		return EMO_TAB.EMOTICON;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.info("EmoticonViewAllActivity: onItemSelected: postion :", position);
		// Grid positions match the adapter's element list one to one, because the adapter is the
		// grid's only data source.
		EmoticonElement elem = (EmoticonElement) adapter.getItem(position);

		if (elem.disabled == true) {
			// placeholder cells are not selectable

		} else {
			onEmoticonSelected(elem.text);
			// append the selection to the favorites stored in the preferences
			favoritesBuilder.append(elem.text);
			favoritesBuilder.append("-");
			favoritesBuilder.append(elem.iconResId);
			favoritesBuilder.append("\n");
			PreferencesController.setPreference(activity, "USER_PREF_FAVORITE_EMOTICONS", favoritesBuilder.toString());
		}
	}

	public void setPickerListener(EmoticonPickerDialogListener listener) {
		pickerListener = listener;
	}

	/**
	 * Load and filter the emoticon list and update the UI.
	 */
	private void refreshEmoticons() {
		ArrayList<NamedCount> list;
		// Used only as the starting capacity of the map and list below.
		int size = EmojiCatalog.pendingItems.size();

		if (selectedTab == EMOTICON_TAB.JOYN) {
			list = EmojiCatalog.getEmoticons();
		} else if (selectedTab == EMOTICON_TAB.TURKCELL) {
			list = EmojiCatalog.createEmptyList();
		} else {
			list = EmojiCatalog.emoticons();
		}

		// Every category value has a branch, so the list chosen by tab above is always replaced.
		if (selectedCategory == EMOTICON_TAB_CATEGORY.emojiFavorite) {
			list = loadFavorites();
		} else if (selectedCategory == EMOTICON_TAB_CATEGORY.emoji0) {
			list = EmojiCatalog.faceEmojis();
		} else if (selectedCategory == EMOTICON_TAB_CATEGORY.emoji1) {
			list = EmojiCatalog.buildEmojiList();
		} else if (selectedCategory == EMOTICON_TAB_CATEGORY.emoji2) {
			list = EmojiCatalog.natureEmojis();
		} else if (selectedCategory == EMOTICON_TAB_CATEGORY.emoji3) {
			list = EmojiCatalog.foodAndObjectEmojis();
		} else if (selectedCategory == EMOTICON_TAB_CATEGORY.emoji4) {
			list = EmojiCatalog.placeAndFlagEmojis();
		} else if (selectedCategory == EMOTICON_TAB_CATEGORY.emoji5) {
			list = EmojiCatalog.createEmojiList();
		}
		// Keeps each tab's selected state in line with selectedCategory, including on the first
		// load from onStart.
		rootView.findViewById(R.id.emoji_tab_favorite).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emojiFavorite);
		rootView.findViewById(R.id.emoji_tab0).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji0);
		rootView.findViewById(R.id.emoji_tab1).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji1);
		rootView.findViewById(R.id.emoji_tab2).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji2);
		rootView.findViewById(R.id.emoji_tab3).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji3);
		rootView.findViewById(R.id.emoji_tab4).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji4);
		rootView.findViewById(R.id.emoji_tab5).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji5);

		HashMap<Integer, String> hmTemp = new HashMap<Integer, String>(size);
		ArrayList<EmoticonElement> elements = new ArrayList<EmoticonElement>(size);
		for (NamedCount item : list) {
			EmoticonElement ee = new EmoticonElement();
			ee.iconResId = item.count;
			ee.text = item.name;

			// Removes duplicates by icon id, and the first occurrence wins. Favorites arrive
			// newest first, so "a-1\nb-2\na-1" reverses to a, b, a and the grid shows a then b.
			if (!hmTemp.containsKey(ee.iconResId)) {
				hmTemp.put(ee.iconResId, ee.text);
				elements.add(ee);
			}
		}

		Log.info("EmoticonViewAllActivity: init() list size: ", list.size());
		// The adapter is created once and later cleared and refilled, so the grid keeps the same
		// adapter object.
		if (adapter == null) {
			adapter = new EmoticonPickerAdapter(getActivity(), R.layout.view_all_emoticon_row, elements);
		} else {
			adapter.clear();
			for (EmoticonElement ee : elements) {
				adapter.add(ee);
			}
		}

		((GridView) rootView.findViewById(R.id.grid)).setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setPanelVisibility(int index) {

	}

	@Override
	public void onClick(View view) {
		// Each branch sets the category, marks that tab and rebuilds the grid. Any other view id
		// is ignored.
		int id = view.getId();
		if (id == R.id.emoji_tab_favorite) {
			selectedCategory = EMOTICON_TAB_CATEGORY.emojiFavorite;
			selectTab(id);
			refreshEmoticons();
		} else if (id == R.id.emoji_tab0) {
			selectedCategory = EMOTICON_TAB_CATEGORY.emoji0;
			selectTab(id);
			refreshEmoticons();
		} else if (id == R.id.emoji_tab1) {
			selectedCategory = EMOTICON_TAB_CATEGORY.emoji1;
			selectTab(id);
			refreshEmoticons();
		} else if (id == R.id.emoji_tab2) {
			selectedCategory = EMOTICON_TAB_CATEGORY.emoji2;
			selectTab(id);
			refreshEmoticons();
		} else if (id == R.id.emoji_tab3) {
			selectedCategory = EMOTICON_TAB_CATEGORY.emoji3;
			selectTab(id);
			refreshEmoticons();
		} else if (id == R.id.emoji_tab4) {
			selectedCategory = EMOTICON_TAB_CATEGORY.emoji4;
			selectTab(id);
			refreshEmoticons();
		} else if (id == R.id.emoji_tab5) {
			selectedCategory = EMOTICON_TAB_CATEGORY.emoji5;
			selectTab(id);
			refreshEmoticons();
		}
	}

	/**
	 * Select view by id and mark it as selected
	 * 
	 * @param id the view id of the tab to select
	 */
	public void selectTab(int id) {
		// Deselect all
		rootView.findViewById(R.id.emoji_tab_favorite).setSelected(false);
		rootView.findViewById(R.id.emoji_tab0).setSelected(false);
		rootView.findViewById(R.id.emoji_tab1).setSelected(false);
		rootView.findViewById(R.id.emoji_tab2).setSelected(false);
		rootView.findViewById(R.id.emoji_tab3).setSelected(false);
		rootView.findViewById(R.id.emoji_tab4).setSelected(false);
		rootView.findViewById(R.id.emoji_tab5).setSelected(false);
		// The id must belong to a view under rootView, or findViewById returns null here.
		rootView.findViewById(id).setSelected(true);
	}

	/**
	 * Parses "text-id" lines from the favourites preference and returns them newest first. A
	 * missing preference gives an empty list. Each line is split at its last "-"; lines without
	 * one are skipped.
	 */
	public ArrayList loadFavorites() {
		ArrayList<NamedCount> newArray = new ArrayList<NamedCount>();

		String sharedPreferenceList = PreferencesController.getPreference(activity, "USER_PREF_FAVORITE_EMOTICONS", null);

		if (sharedPreferenceList != null) {
			try {
				// Accepts both "\n" and "\r\n" line endings.
				String[] lines = sharedPreferenceList.split("\\r?\\n");
				for (String line : lines) {
					int sep = line.lastIndexOf('-');
					// sep > 0 skips lines with no "-" and lines that begin with it. Splitting at
					// the last "-" keeps texts that contain dashes: "a-b-3" gives "a-b" and 3.
					if (sep > 0) {
						// A non-numeric id throws outside the loop, which stops parsing at that
						// line but keeps what was parsed before. For example, "a-1\nb-x\nc-3"
						// yields only a.
						NamedCount ee = new NamedCount(line.substring(0, sep), Integer.parseInt(line.substring(sep + 1)));
						newArray.add(ee);
					}
				}
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Picks are appended at the end, so reversing puts the most recent first.
		Collections.reverse(newArray);

		return newArray;
	}

	@Override
	public void onEmoticonSelected(EmoticonElement element) {

	}

	@Override
	public void onEmoticonSelected(String c) {
		// Forward the emoticon to the hosting activity
		if (activity instanceof GroupChatContactPickerActivity) {
			((GroupChatContactPickerActivity) activity).onEmoticonPicked(c);
		} else if (activity instanceof GroupChatMembersActivity) {
			((GroupChatMembersActivity) activity).onEmoticonPicked(c);
		}
	}

	@Override
	public void onPickerResult(int event, Bundle data) {

	}

	@Override
	public void onMaxLengthReached() {
		long now = System.currentTimeMillis();
		// Limits the notice to once per 3000 ms. Calls at t and t+2000 post once, and a call at
		// t+3500 posts again.
		if (now - lastMaxLengthToast > 3000) {
			UIController.postPendingTask(getActivity().getString(R.string.chat_max_length_reached), false, true);

			lastMaxLengthToast = now;
		}
	}

	public void eraseCharacter() {
		// The contact picker gets a DEL key-down event, while the members screen deletes through
		// its own method. Other hosts get nothing.
		if (activity instanceof GroupChatContactPickerActivity) {
			((GroupChatContactPickerActivity) activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL));
		} else if (activity instanceof GroupChatMembersActivity) {
			((GroupChatMembersActivity) activity).deleteLastCharacter();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (event.getAction()) {
		// Erases once right away, then starts repeating after 400 ms through EraseRunnable.
		case MotionEvent.ACTION_DOWN:
			if (view.getId() == R.id.emo_erase) {
				eraseCharacter();
				eraseHandler = new Handler();
				eraseRunnable = new EraseRunnable(this);
				eraseHandler.postDelayed(eraseRunnable, 400);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (view.getId() == R.id.emo_erase) {
				// Stops the repeat for either release or cancel, so the erase loop does not
				// outlive the touch.
				eraseHandler.removeCallbacks(eraseRunnable);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
