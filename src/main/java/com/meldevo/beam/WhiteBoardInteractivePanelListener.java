package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.SlidingUpPanelLayout.PanelSlideListener;

/**
 * this listener is used for the whiteboard interactive panel
 */
class WhiteBoardInteractivePanelListener implements PanelSlideListener{

	final WhiteBoardInteractiveActivity activity;
	/**
	 * save the activity that contains slidingpanel
	 * @param activity the activity that contains slidingpanel
	 */
	WhiteBoardInteractivePanelListener(WhiteBoardInteractiveActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public  void onPanelSlide(View panel, float slideOffset) {}

	@Override
	public  void onPanelExpanded(View panel) {
		// When expanded, the options collapse and the tool icon shows the expanded state.
		// onPanelCollapsed reverses both.
		this.activity.panelFragment.collapseOptions();
		this.activity.panelFragment.updateToolIcon(true);
	}

	@Override
	public  void onPanelCollapsed(View panel) {
		this.activity.panelFragment.expandOptions();
		this.activity.panelFragment.updateToolIcon(false);
	}
}
