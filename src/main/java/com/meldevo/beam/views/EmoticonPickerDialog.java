/*
 * Shows emoticon, sticker and audio-note pages as a swipeable, tabbed dialog and passes every pick
 * on to the listener it was given. Callers set the tab, the enabled flags and the listener before
 * showing it, since onCreateView and onStart read them. onStart rebuilds the page list and adapter
 * each time, onResume then moves to the chosen tab, and tab clicks and swipes keep the tab
 * highlight in step with the pager.
 */
package com.meldevo.beam.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.beam.AudioRecorderDialog;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;

public class EmoticonPickerDialog extends DialogFragment implements
ViewPager.OnPageChangeListener, View.OnClickListener, EmoticonPickerDialogListener {

	private EmoticonPickerDialogListener listener; 
	private ViewPager pager;
	private EmoticonPickerDialog$MyAdapter adapter;
	/**
	 * Tab opened on resume and after each tab click; swiping does not change it.
	 */
	private EMO_TAB selectedTab = EMO_TAB.EMOTICON;
	/**
	 * These flags are read in onCreateView to hide a tab and in onStart to leave the page out, so
	 * set them before the dialog is shown.
	 */
	private boolean audioNoteEnabled = true; 
	private boolean stickerEnabled = true;
	/**
	 * Passed unchanged to EmoticonFragment.newInstance.
	 */
	private boolean emoticonFlag = true;
	/**
	 * The adapter holds this same list; it is cleared and refilled in each onStart.
	 */
	private final ArrayList fragments = new ArrayList();
	
	
	public static EmoticonPickerDialog newInstance() {
		final EmoticonPickerDialog dialog = new EmoticonPickerDialog();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		return dialog;
	}

	public EmoticonPickerDialog() {
		super();
	}

	public void setTab(EMO_TAB tab) {
		this.selectedTab = tab;
	}

	public void setListener(EmoticonPickerDialogListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    int style = DialogFragment.STYLE_NO_TITLE;
	    setStyle(style, R.style.Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.view_all_emoticon,
				container, false);

		// The root, the close button and the three tabs all go to onClick, where the root and
		// close both dismiss.
		rootView.findViewById(R.id.root_layout).setOnClickListener(this);

		rootView.findViewById(R.id.close_btn).setOnClickListener(this);

		rootView.findViewById(R.id.emo_tab_emoticion).setOnClickListener(this);
		rootView.findViewById(R.id.emo_tab_sticker).setOnClickListener(this);
		rootView.findViewById(R.id.emo_tab_audio_note).setOnClickListener(this);

		if(!audioNoteEnabled){			 
			rootView.findViewById(R.id.emo_tab_audio_note).setVisibility(View.GONE);
		}
		
		if(!stickerEnabled){
			rootView.findViewById(R.id.emo_tab_sticker).setVisibility(View.GONE);
		}
		
		// With both extra pages off only emoticons remain, so the whole tab strip is hidden.
		if(!stickerEnabled && !audioNoteEnabled){
			rootView.findViewById(R.id.tab_area).setVisibility(View.GONE);
		}
		
		Log.logDebug("EmoticonPickerDialog: onCreateView: getDialog()=", getDialog());
		// getDialog() is null when the fragment is not shown as a dialog, hence the check.
		if(getDialog() != null){
			getDialog().setCanceledOnTouchOutside(true);
		}

		return rootView;
	}

	
	@Override
	public void onStart() {
		super.onStart();
		Log.log("EmoticonPickerDialog: onStart:");

		// Orientation is read on each start and passed to the emoticon and sticker pages.
		final boolean isPortrait = UIController.isPortraitOrientation(UIController.getCurrentActivity());
		final EmoticonFragment emoticonFragment = EmoticonFragment.newInstance(isPortrait, emoticonFlag);

		emoticonFragment.setListener(this);
		// Cleared first so a second onStart does not append duplicate pages; the emoticon page is
		// always index 0.
		fragments.clear();
		fragments.add(emoticonFragment);
		
		// Sticker and audio pages exist only under the home-screen-root config; otherwise there is
		// just the emoticon page and no tab strip.
		if(BeamApp.getConfig().isHomeScreenRoot){
			if(stickerEnabled){
				final StickerFragment stickerFragment = StickerFragment.newInstance(isPortrait);
				stickerFragment.setListener(this);
				fragments.add(stickerFragment);
			}
			
			// With stickers off and audio on the list is [emoticon, audio note], so audio is page
			// 1.
			if(audioNoteEnabled){
				final AudioRecorderDialog audioNoteFragment = AudioRecorderDialog.newInstance();
				audioNoteFragment.setListener(this);
				fragments.add(audioNoteFragment);
			}
		}else{
			getView().findViewById(R.id.tab_area).setVisibility(View.GONE);
		}
		
		pager =  (ViewPager) getView().findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);
		// A new adapter on each start over the shared list; showTab reads adapter.fragments, so it
		// needs onStart to have run.
		adapter = new EmoticonPickerDialog$MyAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		// onResume follows onStart, so the adapter and pager exist here.
		showTab(selectedTab);
	}

	public void setAudioNoteEnabled(boolean audioNoteEnabled) {
		this.audioNoteEnabled = audioNoteEnabled;
	}
	
	public void setStickerEnabled(boolean stickerEnabled) {
		this.stickerEnabled = stickerEnabled;
	}
	
	public void setEmoticonFlag(boolean b) {
		this.emoticonFlag = b;
	}
	
	@Override
	public void onClick(View v) {
		try{
			// Any exception in the click handling is printed and swallowed.
			switch (v.getId()) {
			case R.id.close_btn:
				dismiss();
				break;
			case R.id.emo_tab_emoticion:
				selectedTab = EMO_TAB.EMOTICON;
				showTab(selectedTab);
				break;
			case R.id.emo_tab_sticker:
				selectedTab = EMO_TAB.STICKER;
				showTab(selectedTab);
				break;
			case R.id.emo_tab_audio_note:
				selectedTab = EMO_TAB.AUDIO_NOTE;
				showTab(selectedTab);
				break;
			case R.id.root_layout:
				dismiss();
				break;
			}
		}catch(Exception e){e.printStackTrace();}
	}


	/**
	 * Marks exactly one of the three tab views selected and clears the other two.
	 */
	private void updateTabSelection(EMO_TAB tab) {
		try {
			Log.log("EmoticonPickerDialog: setSelectedTab: tab =", tab);
			
			final View rootView = getView();
			rootView.findViewById(R.id.emo_tab_emoticion).setSelected(tab == EMO_TAB.EMOTICON);
			rootView.findViewById(R.id.emo_tab_sticker).setSelected(tab == EMO_TAB.STICKER);
			rootView.findViewById(R.id.emo_tab_audio_note).setSelected(tab == EMO_TAB.AUDIO_NOTE);
			
		} catch (Exception e) {e.printStackTrace();}
	}
	
	
	/**
	 * Walks every page, casting each to EmoticonWrapper: the page whose getTab matches becomes
	 * current and visible, all others are set invisible. Trace: pages [emoticon, sticker] and tab
	 * STICKER give setCurrentItem(1), emoticon INVISIBLE, sticker VISIBLE. If no page matches, the
	 * pager stays put and all panels go invisible.
	 */
	private void showTab(EMO_TAB tab) {

		final int size = adapter.fragments.size();
		Log.log("EmoticonPickerDialog: setCurrentPage: tab =", tab, " count =", size);
		for (int i = 0; i < size; i++) {
			EmoticonWrapper frag = (EmoticonWrapper) adapter.fragments.get(i);
			
			Log.log("EmoticonPickerDialog: EmoticonPickerDialog: frag =", frag, " frag.getTab()  =", frag.getTab());
			
			if (frag.getTab() == tab) {
				Log.log("EmoticonPickerDialog: EmoticonPickerDialog: found");
				pager.setCurrentItem(i);
				frag.setPanelVisibility(View.VISIBLE);
			}else{
				frag.setPanelVisibility(View.INVISIBLE);
			}
		}
		
		updateTabSelection(tab);
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// none
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// none
	}

	/**
	 * Called when the pager lands on a new page, by swipe or setCurrentItem; only the tab
	 * highlight follows, while selectedTab and panel visibility stay as they are.
	 */
	@Override
	public void onPageSelected(int position) {
		
		Fragment f = adapter.getItem(position);
		if(f instanceof EmoticonWrapper){
			EmoticonWrapper frag = (EmoticonWrapper)f;
			updateTabSelection(frag.getTab());
		}
		
	}

	/**
	 * Picks from the pages are forwarded as they are; listener must have been set, as it is not
	 * null-checked.
	 */
	@Override
	public void onEmoticonSelected(String text) {
		listener.onEmoticonSelected(text);
	}

	@Override
	public void onEmoticonSelected(EmoticonElement element) {
		listener.onEmoticonSelected(element);
	}

	/**
	 * requestCode and data pass through untouched to the listener.
	 */
	@Override
	public void onPickerResult(int requestCode, Bundle data) {
		listener.onPickerResult(requestCode, data);
	}

	/** The pages of the picker. */
	public enum EMO_TAB {
		EMOTICON,
		STICKER,
		AUDIO_NOTE
	}

	/**
	 * One cell of a picker page: an emoticon's text and icon, or a sticker's icon (iconResId -2
	 * when the sticker is an asset, read from assetPath). A disabled cell is an empty placeholder.
	 */
	public static class EmoticonElement {
		public String text;
		public int iconResId;
		public String assetPath;
		public boolean disabled;
	}

	/** A page of the picker: which tab it is, and told when it is shown or hidden. */
	public interface EmoticonWrapper {
		EMO_TAB getTab();

		void setPanelVisibility(int visibility);
	}
}
