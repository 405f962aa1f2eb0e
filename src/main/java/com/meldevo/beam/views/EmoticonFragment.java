/*
 * Shows a grid of emoticons chosen by category, passes a tapped emoticon to a listener and records
 * it as a favorite in a stored preference. newInstance packs two flags into the arguments, which
 * onCreate reads back. onCreateView inflates the layout, reads the favorites string and wires the
 * tab clicks. onStart and every tab click call refresh, which builds the list for the current tab
 * and category fields, drops repeated icon codes and loads the shared adapter. Favorites are kept
 * as newline-separated "text-code" entries, appended on each pick and parsed back newest first by
 * loadFavorites.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meldevo.beam.R;
import com.meldevo.beam.views.EmoticonFragmentNew.EMOTICON_TAB;
import com.meldevo.beam.views.EmoticonFragmentNew.EMOTICON_TAB_CATEGORY;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.emoji.EmojiCatalog;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.NamedCount;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class EmoticonFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, EmoticonPickerDialog.EmoticonWrapper
{
    private View rootView;
    private EmoticonPickerAdapter adapter;
    
    private final boolean enabled = true;
    private Activity activity;
    /**
     * Starts as the stored favorites string and grows with each pick; its whole contents are
     * written back to the preference, so it must be seeded before the first click.
     */
    private StringBuilder favoritesBuilder;
    /**
     * Null means nothing has been saved yet, which hides the favorites tab and makes the grid
     * start on the first category.
     */
    private String favoritesPref;
    
    private boolean compactGrid; //indicates whether to show compact gridview or not (4 or 6 columns)
    private boolean joynTabVisible;
    
    private EMOTICON_TAB selectedTab = EMOTICON_TAB.ALL;
    /**
     * Only a starting value; onCreateView replaces it depending on whether favorites exist.
     */
    private EMOTICON_TAB_CATEGORY selectedCategory = EMOTICON_TAB_CATEGORY.emojiFavorite;
    private EmoticonPickerDialogListener listener;




    /**
     * Flags go into the arguments Bundle so the framework can restore them when it recreates the
     * fragment; the "orientation" key carries the compact-grid flag.
     */
    public static EmoticonFragment newInstance(boolean isCompactGrid, boolean isJoynEmoticonTabVisible)
    {
        EmoticonFragment fragment = new EmoticonFragment();
        Bundle args = new Bundle();
        args.putBoolean("orientation", isCompactGrid);
        args.putBoolean("isJoynEmoticonTabVisible", isJoynEmoticonTabVisible);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
        // Expects creation through newInstance; without arguments b is null and these reads throw.
        compactGrid = b.getBoolean("orientation"); //gets info about orientation
        joynTabVisible = b.getBoolean("isJoynEmoticonTabVisible");
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.emo_gridview, container, false);
        // Kept for the preference reads and writes in onItemClick and loadFavorites, while the
        // adapter is built with getActivity().
        activity = UIController.getCurrentActivity();
        favoritesBuilder = new StringBuilder();
        favoritesPref = PreferencesController.getPreference(activity, "USER_PREF_FAVORITE_EMOTICONS",null);
        
        //initialize favorites string and show/hide favorites tab
        if(favoritesPref!=null){
            favoritesBuilder.append(favoritesPref);
            rootView.findViewById(R.id.emoji_tab_favorite).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.emoji_tab_favorite_sep).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.emoji_tab_favorite).setVisibility(View.GONE);
            rootView.findViewById(R.id.emoji_tab_favorite_sep).setVisibility(View.GONE);
        }
        GridView gridView = (GridView) rootView.findViewById(R.id.grid);
        gridView.setNumColumns(compactGrid ? 4 : 6); //compact grid or comprehensive grid.
        gridView.setOnItemClickListener(this);
        rootView.findViewById(R.id.emo_tab_all).setOnClickListener(this);
        rootView.findViewById(R.id.emo_tab_joyn).setOnClickListener(this);
        rootView.findViewById(R.id.emo_tab_turkcell).setOnClickListener(this);
        
        
        // show/hide operator emoticon tab
        if (!CustomerVariations.isOperatorTabEnabled(BeamApp.getConfig())) {
            rootView.findViewById(R.id.emo_tab_turkcell).setVisibility(View.GONE);
            rootView.findViewById(R.id.emo_tab_turkcell_sep).setVisibility(View.GONE);
        }
        
        // The fragment can outlive its view, so an earlier JOYN choice is reset to ALL when that
        // tab is hidden.
        if (!joynTabVisible) {
            rootView.findViewById(R.id.emo_tab_joyn).setVisibility(View.GONE);
            rootView.findViewById(R.id.emo_tab_joyn_sep).setVisibility(View.GONE);
            selectedTab = EMOTICON_TAB.ALL;
        }

        
        // Only the category row is shown, so in practice the category fields decide which grid
        // content appears.
        rootView.findViewById(R.id.emoticon_tabs).setVisibility(View.GONE);
        rootView.findViewById(R.id.emoticon_tabs_category).setVisibility(View.VISIBLE);
        
        // Opens on favorites when any are stored, otherwise on the first category.
        if(favoritesPref!=null){
            selectedCategory = EMOTICON_TAB_CATEGORY.emojiFavorite;
        }else{
            selectedCategory = EMOTICON_TAB_CATEGORY.emoji1;
        }
        
        rootView.findViewById(R.id.emoji_tab_favorite).setOnClickListener(this);
        rootView.findViewById(R.id.emoji_tab1).setOnClickListener(this);
        rootView.findViewById(R.id.emoji_tab2).setOnClickListener(this);
        rootView.findViewById(R.id.emoji_tab3).setOnClickListener(this);
        rootView.findViewById(R.id.emoji_tab4).setOnClickListener(this);
        rootView.findViewById(R.id.emoji_tab5).setOnClickListener(this);


        
        return rootView;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Running refresh on each start rereads the favorites preference, so picks made earlier
        // show up when the picker is shown again.
        refresh();
    }
    
    @Override
    public EmoticonPickerDialog.EMO_TAB getTab()
    {
        return EmoticonPickerDialog.EMO_TAB.EMOTICON;
    }



    
    /**
     * set listener
     */
    public void setListener(EmoticonPickerDialogListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onItemClick(AdapterView av, View view, int pos, long id)
    {
        
        Log.logDebug("EmoticonViewAllActivity: onItemSelected: postion :", pos);
        // The adapter is created by refresh in onStart, before any item can be tapped.
        final EmoticonPickerDialog.EmoticonElement el = (EmoticonPickerDialog.EmoticonElement) adapter.getItem(pos);
        if (!el.disabled)
        {
            if (listener != null)
            {
                listener.onEmoticonSelected(el.text); //call back
                //update favorites
                favoritesBuilder.append(el.text);
                favoritesBuilder.append("-");
                favoritesBuilder.append(el.iconResId);
                favoritesBuilder.append("\n");
                PreferencesController.setPreference(activity, "USER_PREF_FAVORITE_EMOTICONS", favoritesBuilder.toString());
            }
        }
    }
    
    private void refresh()
    {
        // Used only as the initial capacity for the map and list below, not as a limit.
        int size =EmojiCatalog.pendingItems.size();
        ArrayList<NamedCount> list;
        if(selectedTab == EMOTICON_TAB.JOYN){
            list=EmojiCatalog.getEmoticons();
        }else if(selectedTab == EMOTICON_TAB.TURKCELL){
            list = EmojiCatalog.createEmptyList();
        }else{
            list = EmojiCatalog.emoticons();
        }
        rootView.findViewById(R.id.emo_tab_all).setSelected(selectedTab == EMOTICON_TAB.ALL);
        rootView.findViewById(R.id.emo_tab_joyn).setSelected(selectedTab == EMOTICON_TAB.JOYN);
        rootView.findViewById(R.id.emo_tab_turkcell).setSelected(selectedTab == EMOTICON_TAB.TURKCELL);

        // When the category matches one of these six branches, its list replaces the one chosen
        // from the tab above.
        if(selectedCategory == EMOTICON_TAB_CATEGORY.emojiFavorite){
            list=loadFavorites(); //get favorites
        }else if(selectedCategory == EMOTICON_TAB_CATEGORY.emoji1){
            list=EmojiCatalog.buildEmojiList();
        }else if(selectedCategory == EMOTICON_TAB_CATEGORY.emoji2){
            list=EmojiCatalog.natureEmojis();
        }else if(selectedCategory == EMOTICON_TAB_CATEGORY.emoji3){
            list=EmojiCatalog.foodAndObjectEmojis();
        }else if(selectedCategory == EMOTICON_TAB_CATEGORY.emoji4){
            list=EmojiCatalog.placeAndFlagEmojis();
        }else if(selectedCategory == EMOTICON_TAB_CATEGORY.emoji5){
            list=EmojiCatalog.createEmojiList();
        }
        rootView.findViewById(R.id.emoji_tab_favorite).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emojiFavorite);
        rootView.findViewById(R.id.emoji_tab1).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji1);
        rootView.findViewById(R.id.emoji_tab2).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji2);
        rootView.findViewById(R.id.emoji_tab3).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji3);
        rootView.findViewById(R.id.emoji_tab4).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji4);
        rootView.findViewById(R.id.emoji_tab5).setSelected(selectedCategory == EMOTICON_TAB_CATEGORY.emoji5);

        // there can be duplicates; only the first occurrence of each emoticon is added to the GridView
        final HashMap map = new HashMap(size);
        final ArrayList<EmoticonPickerDialog.EmoticonElement> emoticonList = new ArrayList<EmoticonPickerDialog.EmoticonElement>(size);
        for (final NamedCount nc : list)
        {
            final EmoticonPickerDialog.EmoticonElement ee = new EmoticonPickerDialog.EmoticonElement();
            ee.iconResId = nc.count;
            ee.text = nc.name;
            
            // if this is not a duplication
            if (!map.containsKey(ee.iconResId))
            {
                map.put(ee.iconResId, ee.text);
                emoticonList.add(ee);
            }
        }
        
        Log.logDebug("EmoticonViewAllActivity: init() list size: ", list.size());
        // The adapter is made once and then refilled in place, so the grid keeps the same adapter
        // instance across tab switches.
        if (adapter == null) //no adapter before, create one
        {
            adapter = new EmoticonPickerAdapter(getActivity(), R.layout.view_all_emoticon_row, emoticonList);
        }
        else //clear current adapter and add new items
        {
            adapter.clear();
            for (final EmoticonPickerDialog.EmoticonElement ee : emoticonList)
            {
                adapter.add(ee);
            }
        }
        
        GridView gridView = (GridView)rootView.findViewById(R.id.grid);
        gridView.setAdapter(adapter);
        // Tells the grid to redraw with the newly added items.
        adapter.notifyDataSetChanged();
     
    }

    
    @Override
    public void setPanelVisibility(int currentPageIndex){
        
    }

    
    @Override
    public void onClick(View v)
    {
        //decide tabs selected based on clicked view.
        int id = v.getId();
        // Each click changes only the tab or only the category; the other selection is kept, and
        // an unmatched id just redraws the current content.
        if (id == R.id.emo_tab_all) {
            selectedTab = EMOTICON_TAB.ALL;
        } else if (id == R.id.emo_tab_joyn) {
            selectedTab = EMOTICON_TAB.JOYN;
        } else if (id == R.id.emo_tab_turkcell) {
            selectedTab = EMOTICON_TAB.TURKCELL;
        } else if (id == R.id.emoji_tab_favorite) {
            selectedCategory = EMOTICON_TAB_CATEGORY.emojiFavorite;
        } else if (id == R.id.emoji_tab1) {
            selectedCategory = EMOTICON_TAB_CATEGORY.emoji1;
        } else if (id == R.id.emoji_tab2) {
            selectedCategory = EMOTICON_TAB_CATEGORY.emoji2;
        } else if (id == R.id.emoji_tab3) {
            selectedCategory = EMOTICON_TAB_CATEGORY.emoji3;
        } else if (id == R.id.emoji_tab4) {
            selectedCategory = EMOTICON_TAB_CATEGORY.emoji4;
        } else if (id == R.id.emoji_tab5) {
            selectedCategory = EMOTICON_TAB_CATEGORY.emoji5;
        }
        refresh();
    }
    
    
    /**
     * Load favorite emoticons from preferences file
     */
    public ArrayList loadFavorites(){
        // Reads the preference again instead of using favoritesBuilder, so it returns what was
        // last saved; with no preference it returns an empty list.
        String[] items = null;
        ArrayList<NamedCount> favoriteList = new ArrayList<NamedCount>();
        String favpref = PreferencesController.getPreference(activity, "USER_PREF_FAVORITE_EMOTICONS",null);
        try {
            if(favpref!=null){
                // Entries come back by splitting on newlines (CR optional), then on the last "-": the
                // text before it is the name and the text after it is parsed as the integer code.
                items =favpref.split("\\r?\\n");
                for(int i=0;i<items.length;i++){
                    // Splitting at the last hyphen keeps hyphens inside the text: "a-b-12" gives
                    // name "a-b" and code 12. A line without a hyphen gives -1, and substring then
                    // throws.
                    final int sep = items[i].lastIndexOf('-');
                    favoriteList.add(new NamedCount(items[i].substring(0, sep), Integer.parseInt(items[i].substring(sep + 1))));
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        //favorites sort as last added first
        Collections.reverse(favoriteList);
        return favoriteList;
        
    }
    


}
