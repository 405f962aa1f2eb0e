/*
 * Keeps the whiteboard activity's panel fragment in step with the sliding panel. Expanding the
 * panel collapses the options and sets the tool icon to true; collapsing it does the opposite, and
 * sliding itself is ignored.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.SlidingUpPanelLayout.PanelSlideListener;

class WhiteBoardPanelSlideListener implements PanelSlideListener{

	final WhiteBoardActivity activity;

	WhiteBoardPanelSlideListener(WhiteBoardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public  void onPanelSlide(View panel, float slideOffset) {}

	@Override
	public  void onPanelExpanded(View panel) {
		this.activity.panelFragment.collapseOptions();
		this.activity.panelFragment.updateToolIcon(true);
	}

	@Override
	public  void onPanelCollapsed(View panel) {
		this.activity.panelFragment.expandOptions();
		this.activity.panelFragment.updateToolIcon(false);
	}
}
