/*
 * Shows an emoji picker with category tabs and a sticker panel, and passes picks and erase key
 * presses to the hosting ChatActivity's bottom bar. onCreateView reads the saved favorites string,
 * picks the starting category and wires the tab, grid and erase listeners. onStart then calls
 * refreshList, which builds the list for the current category, drops duplicate icon ids and fills
 * the shared adapter. Tab clicks change category and rebuild the grid, while the sticker tab hides
 * the grid and adds the sticker fragment. Each grid pick is appended to a newline-separated
 * "text-iconResId" log kept in preferences, which both the favorites tab and its visibility rule
 * read.
 */
package com.meldevo.beam.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.EmoticonPickerDialog.EmoticonElement;
import com.meldevo.emoji.EmojiCatalog;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.views.MaxLengthInputFilter.MaxLengthInputFilterListener;
import com.meldevo.portal.controllers.NamedCount;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Acts as its own picker listener (setListener(this)) and as the sticker fragment's listener, so
 * selections from both sources reach the same forwarding methods.
 */
public class EmoticonFragmentNew extends Fragment implements View.OnClickListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        EmoticonPickerDialog.EmoticonWrapper,
        EmoticonPickerDialogListener,
        MaxLengthInputFilterListener {

    /**
     * Created on the first refreshList and reused afterwards; later refreshes clear and refill it.
     */
    private EmoticonPickerAdapter adapter;
    /**
     * Final and set only to ALL in the constructor, so refreshList's starting list always comes
     * from the last branch of its tab check.
     */
    private final EMOTICON_TAB tab;
    /**
     * Set in onCreateView and by tab clicks; refreshList reads it to choose the list and the
     * selected tab.
     */
    private EMOTICON_TAB_CATEGORY category;
    private EmoticonPickerDialogListener listener;
    private boolean joynTabVisible;
    private boolean stickerVisible;
    private boolean isIntegrated;
    private boolean isGroupChat;
    private View rootView;
    private GridView grid;

    private Activity activity;

    private LinearLayout shopContainer;
    private ThemeWrapper shopWrapper;
    private RelativeLayout stickerContainer;
    private StickerFragment stickerFragment;
    /**
     * Raw stored favorites string, read once in onCreateView; null when nothing has been saved
     * yet.
     */
    private String favoritesPref;
    /**
     * Holds the whole favorites log in memory; every pick adds a line and the full text is written
     * back, so repeats are stored again.
     */
    private StringBuilder favoritesBuilder;

    private static final String LT = "EmoticonFragmentNew";

    private final boolean showEmoticons = true;

    /* Whether the emoticon grid is shown rather than the sticker fragment. */
    private boolean gridShown = true;

    /**
     * Replaced with a new Handler on every press of the erase button.
     */
    Handler handler;
    private EraseRunnable eraseRunnable;

    private boolean isEmojiSupported;
    private int selectedIndex;
    /**
     * Starts at 0, so the first onMaxLengthReached call with a real clock always shows the
     * message.
     */
    private long lastMaxLengthToastTime;

    /**
     * The four flags are stored in the arguments bundle under the keys onCreate reads back, which
     * lets them survive when the framework recreates the fragment.
     */
    public static EmoticonFragmentNew newInstance(boolean jninTabVisible, boolean stickerVisible,
                                                  boolean isGroupChat, boolean isInte) {
        EmoticonFragmentNew emoticonFragment = new EmoticonFragmentNew();
        Bundle args = new Bundle();
        args.putBoolean("isJoynEmoticonTabVisible", jninTabVisible);
        args.putBoolean("isStickerVisible", stickerVisible);
        args.putBoolean("isGroupChat", isGroupChat);
        args.putBoolean("isIntegrated", isInte);
        emoticonFragment.setArguments(args);
        return emoticonFragment;
    }

    /**
     * These defaults are overwritten: onCreate reads stickerVisible from the arguments and
     * onCreateView always assigns category.
     */
    public EmoticonFragmentNew() {
        tab = EMOTICON_TAB.ALL;
        stickerVisible = true;
        category = EMOTICON_TAB_CATEGORY.emojiFavorite;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        Bundle args = getArguments();
        joynTabVisible = args.getBoolean("isJoynEmoticonTabVisible");
        stickerVisible = args.getBoolean("isStickerVisible");
        // Missing keys default to false.
        isGroupChat = args.getBoolean("isGroupChat", false);
        isIntegrated = args.getBoolean("isIntegrated", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.emo_grid_new, container, false);
        selectedIndex = 0;

        setListener(this);

        activity = getActivity();
        favoritesBuilder = new StringBuilder();
        favoritesPref = PreferencesController.getPreference(activity,
                "USER_PREF_FAVORITE_EMOTICONS", null);

        // Taken from the current orientation: true in portrait.
        isEmojiSupported = UIController.isPortraitOrientation(getActivity());

        // The favorites tab is shown only with at least six distinct favorites. With five, it is
        // hidden and tab 0 or tab 1 opens instead, depending on the config flag.
        if (favoritesPref == null
                || countFavorites(favoritesPref) < 6) {
            rootView.findViewById(R.id.emoji_tab_favorite).setVisibility(View.GONE);
            // Earlier picks are kept even while the tab is hidden, so the count can later reach
            // six.
            if (favoritesPref != null) {
                favoritesBuilder.append(favoritesPref);
            }

            if (BeamApp.getConfig().emojiTab0Enabled) {
                category = EMOTICON_TAB_CATEGORY.emoji0;
                rootView.findViewById(R.id.emoji_tab0).setSelected(true);
            } else {
                category = EMOTICON_TAB_CATEGORY.emoji1;
                rootView.findViewById(R.id.emoji_tab1).setSelected(true);
            }
        } else {
            // The builder is seeded from the stored value in both branches, so onItemClick appends
            // new picks to the earlier ones.
            favoritesBuilder.append(favoritesPref);
            rootView.findViewById(R.id.emoji_tab_favorite).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.emoji_tab_favorite).setSelected(true);
        }

        grid = (GridView) rootView.findViewById(R.id.grid);
        grid.setNumColumns(6);
        grid.setOnItemClickListener(this);

        rootView.findViewById(R.id.sticker_tab).setOnClickListener(this);
        // A touch listener rather than a click listener, so holding the button can repeat the
        // erase.
        rootView.findViewById(R.id.emo_erase).setOnTouchListener(this);

        // Tab 0 is only shown when the app configuration enables it
        if (BeamApp.getConfig().emojiTab0Enabled) {
            rootView.findViewById(R.id.emoji_tab0).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.emoji_tab0).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.emoji_tab_favorite).setOnClickListener(this);

        // Tab 0 gets a click listener only when it is enabled, matching its visibility above.
        if (BeamApp.getConfig().emojiTab0Enabled) {
            rootView.findViewById(R.id.emoji_tab0).setOnClickListener(this);
        }

        rootView.findViewById(R.id.emoji_tab1).setOnClickListener(this);
        rootView.findViewById(R.id.emoji_tab2).setOnClickListener(this);
        rootView.findViewById(R.id.emoji_tab3).setOnClickListener(this);
        rootView.findViewById(R.id.emoji_tab4).setOnClickListener(this);
        rootView.findViewById(R.id.emoji_tab5).setOnClickListener(this);

        shopContainer = (LinearLayout) rootView.findViewById(R.id.emo_shop_container);
        shopWrapper = (ThemeWrapper) rootView.findViewById(R.id.wrapper_bg_shop_container);
        stickerContainer = (RelativeLayout) rootView.findViewById(R.id.sticker_frag_container);
        // Created here but added to the fragment manager only on the first showStickerFragment
        // call.
        stickerFragment = StickerFragment.newInstance(UIController.isPortraitOrientation(activity));
        stickerFragment.setListener(this);
        rootView.findViewById(R.id.sticker_tab).setEnabled(true);
        rootView.findViewById(R.id.sticker_tab).setVisibility(View.VISIBLE);

        // The sticker container starts hidden, which matches gridShown starting as true.
        hideStickerFragment();

        final HorizontalScrollView view = (HorizontalScrollView) rootView
                .findViewById(R.id.emo_caroussel);
        // After 200 ms the tab strip is scrolled 2000 px right and then fully back to its left
        // edge, so it ends on the first tab.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // this code will be executed after 200 ms
                view.scrollBy(2000, 0);
                view.fullScroll(View.FOCUS_LEFT);
            }
        }, 200);

        return rootView;
    }

    // Count the number of different favorites
    private int countFavorites(String rawFavorites) {
        // Counts distinct favorite texts, not saved lines. Each line is split at its last "-",
        // trimmed, and blank keys are dropped. For example "a-1\na-1\nb-2\n" gives 3 lines but 2
        // favorites.
        String emoticonAndregex[] = rawFavorites.split("\n");

        // Uniqueness uses a linear contains check on the list. A line with no "-" counts as a
        // whole, so "x" adds key "x", while "-5" gives an empty key and is skipped.
        ArrayList<String> uniqueEmoticonAndregex = new ArrayList<String>();
        for (String emoticonAndregexTmp : emoticonAndregex) {
            // Same last-"-" split as loadFavorites, but loadFavorites also drops lines without a
            // "-", so "x" is counted here yet never shown.
            int sep = emoticonAndregexTmp.lastIndexOf('-');
            // Skips the empty piece that a leading or doubled newline produces.
            if (emoticonAndregexTmp.length() > 0) {
                String tmpRegex = (sep < 0 ? emoticonAndregexTmp : emoticonAndregexTmp.substring(0, sep)).trim();
                if (!tmpRegex.isEmpty()
                        && !uniqueEmoticonAndregex.contains(tmpRegex)) {
                    uniqueEmoticonAndregex.add(tmpRegex);
                }
            }
        }
        Log.debug(LT + ": getNumberOfFavorites, numberOfFavorites:", emoticonAndregex.length,
                " numberOfUniqueFavorites:", uniqueEmoticonAndregex.size());
        return uniqueEmoticonAndregex.size();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so favorites saved since the last start appear in
        // the grid.
        refreshList();
    }

    @Override
    public EmoticonPickerDialog.EMO_TAB getTab() {
        return EmoticonPickerDialog.EMO_TAB.EMOTICON;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.info("EmoticonViewAllActivity: onItemSelected: postion :", position);
        // The grid position indexes straight into the adapter, which refreshList filled in display
        // order.
        EmoticonElement element = (EmoticonElement) adapter.getItem(position);
        // Disabled elements do nothing: they are neither inserted nor recorded as favorites.
        if (!element.disabled) {
            // The String overload casts the activity without a type check, so the host must be a
            // ChatActivity here.
            onEmoticonSelected(element.text);
            // Builds one log line; text "ab" with icon id 7 appends "ab-7\n".
            favoritesBuilder.append(element.text);
            favoritesBuilder.append("-");
            favoritesBuilder.append(element.iconResId);
            favoritesBuilder.append("\n");

            // The grid is not refreshed here, so a new favorite appears on the next refreshList,
            // for example after a tab click or onStart.
            PreferencesController.setPreference(activity,
                    "USER_PREF_FAVORITE_EMOTICONS",
                    favoritesBuilder.toString());
        }
    }

    public void setListener(EmoticonPickerDialogListener l) {
        this.listener = l;
    }

    private void refreshList() {
        // Used only as a starting capacity for the map and list below; the real list may be larger
        // or smaller.
        int initialListSize = EmojiCatalog.pendingItems.size();
        ArrayList<NamedCount> list =
                tab == EMOTICON_TAB.JOYN ? EmojiCatalog.getEmoticons() :
                        tab == EMOTICON_TAB.TURKCELL ? EmojiCatalog.createEmptyList()
                                : EmojiCatalog.emoticons();
        //visible tab: Favorite
        if (category == EMOTICON_TAB_CATEGORY.emojiFavorite) {
            list = loadFavorites();
        } else if (category == EMOTICON_TAB_CATEGORY.emoji0) {
            list = EmojiCatalog.faceEmojis();
        } else if (category == EMOTICON_TAB_CATEGORY.emoji1) {
            list = EmojiCatalog.buildEmojiList();
        } else if (category == EMOTICON_TAB_CATEGORY.emoji2) {
            list = EmojiCatalog.natureEmojis();
        } else if (category == EMOTICON_TAB_CATEGORY.emoji3) {
            list = EmojiCatalog.foodAndObjectEmojis();
        } else if (category == EMOTICON_TAB_CATEGORY.emoji4) {
            list = EmojiCatalog.placeAndFlagEmojis();
        } else if (category == EMOTICON_TAB_CATEGORY.emoji5) {
            list = EmojiCatalog.createEmojiList();
        }
        // Selection is derived from category again, so it stays correct even when refreshList runs
        // from onStart without a click.
        rootView.findViewById(R.id.emoji_tab_favorite).
                setSelected(category == EMOTICON_TAB_CATEGORY.emojiFavorite);
        rootView.findViewById(R.id.emoji_tab0).
                setSelected(category == EMOTICON_TAB_CATEGORY.emoji0);
        rootView.findViewById(R.id.emoji_tab1).
                setSelected(category == EMOTICON_TAB_CATEGORY.emoji1);
        rootView.findViewById(R.id.emoji_tab2).
                setSelected(category == EMOTICON_TAB_CATEGORY.emoji2);
        rootView.findViewById(R.id.emoji_tab3).
                setSelected(category == EMOTICON_TAB_CATEGORY.emoji3);
        rootView.findViewById(R.id.emoji_tab4).
                setSelected(category == EMOTICON_TAB_CATEGORY.emoji4);
        rootView.findViewById(R.id.emoji_tab5).
                setSelected(category == EMOTICON_TAB_CATEGORY.emoji5);

        // Keyed by icon id, so only the first element with each id is kept. Favorites
        // "a-1\nb-2\na-1" load reversed as a, b, a and show as a, b.
        HashMap<Object, Object> map = new HashMap<Object, Object>(initialListSize);
        ArrayList<EmoticonElement> elements = new ArrayList<EmoticonElement>(initialListSize);

        EmoticonElement element;
        for (NamedCount count : list) {
            element = new EmoticonElement();
            element.iconResId = count.count;
            element.text = count.name;
            if (!map.containsKey(element.iconResId)) {
                map.put(element.iconResId, element.text);
                elements.add(element);
            }
        }

        Log.info("EmoticonViewAllActivity: init() list size: ", list.size());
        // Refilling the existing adapter keeps the one instance the grid and onItemClick use.
        if (adapter == null) {
            adapter = new EmoticonPickerAdapter(getActivity(),
                    R.layout.view_all_emoticon_row, elements);
        } else {
            adapter.clear();
            for (EmoticonElement el : elements) {
                adapter.add(el);
            }
        }
        // The adapter is set again on every refresh before the change is announced.
        GridView gridView = (GridView) rootView.findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void showStickerFragment() {
        // Assumes the host is a FragmentActivity; the cast happens outside the try block.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        try {
            // The container is made visible first; the transaction is committed only when the
            // fragment is not found, so later calls only show the container again.
            stickerContainer.setVisibility(View.VISIBLE);
            FragmentTransaction ft = fm.beginTransaction();
            if (fm.findFragmentById(stickerFragment.getId()) == null) {
                ft.add(stickerContainer.getId(), stickerFragment);
                ft.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only hides the container; the sticker fragment stays added to the manager.
     */
    public void hideStickerFragment() {
        try {
            stickerContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPanelVisibility(int index) {
    }

    @Override
    public void onClick(View v) {
        // Ids that match no branch are ignored.
        final int id = v.getId();
        // handle sticker
        if (id == R.id.sticker_tab) {
            // The grid is hidden before the sticker fragment is shown; restoreGrid reverses both.
            grid.setVisibility(View.GONE);
            selectTab(id);
            gridShown = false;

            showStickerFragment();
        } else {
            if (id == R.id.emoji_tab_favorite) {
                category = EMOTICON_TAB_CATEGORY.emojiFavorite;
                // restoreGrid runs before selectTab so the sticker tab is cleared before the new
                // tab is selected; refreshList then sets the selection again from category.
                restoreGrid();
                selectTab(id);
                refreshList();
            } else if (id == R.id.emoji_tab0) {
                category = EMOTICON_TAB_CATEGORY.emoji0;
                restoreGrid();
                selectTab(id);
                refreshList();
            } else if (id == R.id.emoji_tab1) {
                category = EMOTICON_TAB_CATEGORY.emoji1;
                restoreGrid();
                selectTab(id);
                refreshList();
            } else if (id == R.id.emoji_tab2) {
                category = EMOTICON_TAB_CATEGORY.emoji2;
                restoreGrid();
                selectTab(id);
                refreshList();
            } else if (id == R.id.emoji_tab3) {
                category = EMOTICON_TAB_CATEGORY.emoji3;
                restoreGrid();
                selectTab(id);
                refreshList();
            } else if (id == R.id.emoji_tab4) {
                category = EMOTICON_TAB_CATEGORY.emoji4;
                restoreGrid();
                selectTab(id);
                refreshList();
            } else if (id == R.id.emoji_tab5) {
                category = EMOTICON_TAB_CATEGORY.emoji5;
                restoreGrid();
                selectTab(id);
                refreshList();
            }
        }


    }

    /**
     * Does nothing while the grid is already shown; otherwise it clears the sticker tab selection,
     * which selectTab never touches.
     */
    public void restoreGrid() {
        if (!gridShown) {
            rootView.findViewById(R.id.sticker_tab).setSelected(false);
            hideStickerFragment();
            grid.setVisibility(View.VISIBLE);
            gridShown = true;
        }
    }

    /**
     * Clears only the seven emoji tabs before selecting the given id, so the id passed for the
     * sticker tab leaves the emoji tabs all unselected.
     */
    public void selectTab(int id) {
        rootView.findViewById(R.id.emoji_tab_favorite).setSelected(false);
        rootView.findViewById(R.id.emoji_tab0).setSelected(false);
        rootView.findViewById(R.id.emoji_tab1).setSelected(false);
        rootView.findViewById(R.id.emoji_tab2).setSelected(false);
        rootView.findViewById(R.id.emoji_tab3).setSelected(false);
        rootView.findViewById(R.id.emoji_tab4).setSelected(false);
        rootView.findViewById(R.id.emoji_tab5).setSelected(false);
        rootView.findViewById(id).setSelected(true);
    }

    /**
     * Loads the favorite emoticons from preferences, most recently picked first.
     *
     * @return ArrayList containing the favorite emoticons.
     */
    public ArrayList loadFavorites() {
        ArrayList<NamedCount> results = new ArrayList<NamedCount>();
        // Reads the stored value again rather than favoritesBuilder, so it reflects the last saved
        // state.
        String savedString = PreferencesController.getPreference(activity,
                "USER_PREF_FAVORITE_EMOTICONS", null);

        if (savedString != null) {
            try {
                // Accepts both "\n" and "\r\n" line endings.
                String[] datapoints = savedString.split("\\r?\\n");
                for (String datapoint : datapoints) {
                    // A line is split at its last "-", so a text that itself contains "-" is kept.
                    int sep = datapoint.lastIndexOf('-');
                    // sep > 0 requires non-empty text before the "-"; lines without a "-" are
                    // dropped.
                    if (sep > 0) {
                        // A non-numeric tail throws, and the catch sits outside the loop, so that
                        // line and all later lines are skipped while earlier ones are kept.
                        results.add(new NamedCount(datapoint.substring(0, sep), Integer.parseInt(datapoint.substring(sep + 1))));
                    }
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The log is oldest first, so reversing puts the latest pick first; with duplicates the
        // latest copy then wins the dedup in refreshList.
        Collections.reverse(results);
        return results;
    }

    /**
     * @return the emoticon container view
     */
    public View getEmoContainer() {
        return rootView.findViewById(R.id.emo_container);
    }

    @Override
    public void onEmoticonSelected(EmoticonElement ele) {
        // Forwards only when the host is a ChatActivity, then closes the picker with an animation.
        if (activity instanceof ChatActivity) {
            ((ChatActivity) activity).bottomBar.onEmoticonSelected(ele);
            ((ChatActivity) activity).dismissFragmentWithAnimation();
        }
    }

    @Override
    public void onEmoticonSelected(String text) {
        ((ChatActivity) activity).bottomBar.onEmoticonSelected(text);
    }

    @Override
    public void onPickerResult(int id, Bundle url) {
        // Forwards the picker result and closes the picker, only for a ChatActivity host.
        if (activity instanceof ChatActivity) {
            ((ChatActivity) activity).bottomBar.onPickerResult(id, url);
            ((ChatActivity) activity).dismissFragmentWithAnimation();
        }
    }

    @Override
    public void onMaxLengthReached() {
        // Shows the message at most once every three seconds. Calls at 10000, 11000 and 13500 ms
        // show, skip and show, because the gaps from the last shown time are 10000, 1000 and 3500.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastMaxLengthToastTime) > 3000) {
            UIController.postPendingTask(getActivity()
                            .getString(R.string.chat_max_length_reached),
                    false, true);
            lastMaxLengthToastTime = currentTime;
        }
    }

    public void sendEraseKey() {
        // Sends a single ACTION_DOWN delete event to the composer; no ACTION_UP is sent.
        if (activity instanceof ChatActivity) {
            ((ChatActivity) activity).bottomBar.composer.dispatchKeyEvent(new KeyEvent(
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    /**
     * Reposts itself every 40 ms until onTouch removes it from the handler.
     */
    private class EraseRunnable implements Runnable {
        final EmoticonFragmentNew frag;

        EraseRunnable(EmoticonFragmentNew fragment) {
            this.frag = fragment;
        }

        @Override
        public void run() {
            frag.sendEraseKey();
            // Reposts through the outer handler field, which holds the handler from the latest
            // press.
            handler.postDelayed(this, 40);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent m) {
        switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.emo_erase) {
                    sendEraseKey();
                    // A new handler and runnable are made per press, and the up case removes the
                    // runnable from that handler.
                    handler = new Handler();
                    eraseRunnable = new EraseRunnable(this);
                    handler.postDelayed(eraseRunnable, 400);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The null check covers an up or cancel event that arrives without an earlier down
                // on this button.
                if (v.getId() == R.id.emo_erase && handler != null) {
                    handler.removeCallbacks(eraseRunnable);
                }
                break;
        }
        return false;
    }

    /**
     * Enum for the Emoticon tabs available to the Emoticon picker view.
     */
    enum EMOTICON_TAB {
        ALL,
        JOYN,
        TURKCELL
    }

    /**
     * Enum for the Emoticon categories available to the Emoticon picker view.
     */
    enum EMOTICON_TAB_CATEGORY {
        emojiFavorite,
        emoji0,
        emoji1,
        emoji2,
        emoji3,
        emoji4,
        emoji5
    }

}
