/*
 * Expands the whiteboard activity's sliding panel on each callback, unless the panel is absent or
 * already expanded.
 */
package com.meldevo.beam;

class WhiteBoardRefreshListener implements WhiteboardCallback{

	final WhiteBoardActivity activity;
	WhiteBoardRefreshListener(WhiteBoardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onAction() {
		if (this.activity.slidingPanel != null) {
			if (!this.activity.slidingPanel.isPanelExpanded()) {
				this.activity.slidingPanel.expandPanel();
			}
		}
	}
}
